package comm.mtes;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Adapts JMS delivery for the stream subscription into CatalogNotifyListener calls.
 */
public class CatalogMessageListener implements MessageListener {
  private CatalogNotifyListener notifyHandler;

  public CatalogMessageListener(CatalogNotifyListener listener) {
    this.notifyHandler = listener;
  }

  // Reads the text of a streamed bytes message and passes it to the notify handler
  public void onMessage(Message message) {
    // The cast assumes a BytesMessage. Any other message type throws ClassCastException, which
    // this catch does not handle.
    try {
      System.out.println("in onMessage");

      // Read the message in chunks of 100k bytes, drop the trailing null bytes
      // of each chunk and append the chunks together to form the message.
      int bytesRead;
      final int CHUNK_SIZE = 100000;
      byte bytes[] = new byte[CHUNK_SIZE];
      StringBuffer msgBuffer = new StringBuffer( "");

      final byte nullByte = 0;
      bytesRead = ((BytesMessage)message).readBytes( bytes);
      if (bytesRead > 0) {
        while ( bytesRead > 0 && bytes[bytesRead - 1] == nullByte) bytesRead--;
        msgBuffer.append( new String( bytes, 0, bytesRead));
      }

      // Uses the same chunk and trim rule as CatalogClient.readString.
      while( bytesRead == CHUNK_SIZE) { // there are more bytes in the message
        bytesRead = ((BytesMessage)message).readBytes( bytes);
        if (bytesRead > 0) {
          while ( bytesRead > 0 && bytes[bytesRead - 1] == nullByte) bytesRead--;
          msgBuffer.append( new String( bytes, 0, bytesRead));
        }
      } // end while

      // A session delivers messages one at a time, so a slow handler delays the next streamed
      // message.
      notifyHandler.processMessage( new String(msgBuffer));

    } catch( JMSException e) {
      System.out.println( "Error processing message: " + message);
      System.out.println( e);
    } // end try-catch
  }
}
