package comm.mtes;

import java.io.ByteArrayOutputStream;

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
      // of each chunk and append the chunks together to form the message, which
      // is turned into text once, so no character is split between chunks.
      int bytesRead;
      int kept;
      final int CHUNK_SIZE = 100000;
      byte bytes[] = new byte[CHUNK_SIZE];
      ByteArrayOutputStream msgBuffer = new ByteArrayOutputStream();

      final byte nullByte = 0;
      bytesRead = ((BytesMessage)message).readBytes( bytes);
      if ((kept = bytesRead) > 0) {
        while ( kept > 0 && bytes[kept - 1] == nullByte) kept--;
        msgBuffer.write( bytes, 0, kept);
      }

      // Uses the same chunk and trim rule as CatalogClient.readString.
      while( bytesRead == CHUNK_SIZE) { // there are more bytes in the message
        bytesRead = ((BytesMessage)message).readBytes( bytes);
        if ((kept = bytesRead) > 0) {
          while ( kept > 0 && bytes[kept - 1] == nullByte) kept--;
          msgBuffer.write( bytes, 0, kept);
        }
      } // end while

      // A session delivers messages one at a time, so a slow handler delays the next streamed
      // message.
      notifyHandler.processMessage( new String(msgBuffer.toByteArray()));

    } catch( JMSException e) {
      System.out.println( "Error processing message: " + message);
      System.out.println( e);
    } // end try-catch
  }
}
