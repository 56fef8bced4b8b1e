package comm.streamserver;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A StreamRequest is built each time a request is received as part of
 * an stream established to the StreamServer.  The StreamRequest is responsible
 * for parsing the header as well as carrying out the command.
 */
public class StreamRequest {

  private String           request;
  private String           type;
  private String           publisher;
  private int              count;
  private StreamConnection connection;


  /**************************************************************************************
  ** Creates a StreamRequest object.
  **
  **   @param connection  - the stream connection associated with this request
  **   @param header      - the stream header associated with this request
  ***************************************************************************************/
  public StreamRequest(StreamConnection connection, String header) throws Exception {
    this.connection = connection;
    try {
      StreamHeader sh  = new StreamHeader(header);
      request   = sh.getRequest();
      type      = sh.getDataType();
      publisher = sh.getPublisher();
      count     = sh.getCount();
    } catch (Exception e) {
      throw e;
    }
  }//StreamRequest


  /**************************************************************************************
  ** Handles the request.  The vector of all the server's subscribers is passed in.
  **
  **   @param subscribers  - a vector containing all the server's subscriptions
  ***************************************************************************************/
  public void handle(Vector subscribers) throws Exception {
    try {
      if (request.equals(StreamServerParams.PUBLISH)) {
        publish(subscribers);
      } else
      if (request.equals(StreamServerParams.MODIFY_TYPE)) {
        modifyDataType(subscribers);
      } else
      if (request.equals(StreamServerParams.MODIFY_PUB)) {
        modifyPublisher(subscribers);
      } else
      if (request.equals(StreamServerParams.SUBSCRIBE)) {
        subscribe(subscribers);
      } else
      if (request.equals(StreamServerParams.CANCEL)) {
        cancel(subscribers);
      } else
      if (request.equals(StreamServerParams.SUBSCRIBE_ALONE)) {
        subscribeAlone(subscribers);
      } else {
        System.err.println("StreamRequest: invalid request <" + request + ">");
      }
    } catch (Exception e) {
      throw e;
    }
  }//handle


  /**************************************************************************************
  ** Adds the subscriber to the vector of subscribers.  Any existing subscription
  ** of this connection is cancelled first.
  **
  **   @param subscribers  - a vector containing all the server's subscriptions
  ***************************************************************************************/
  private void subscribe(Vector subscribers) {
    cancel(subscribers);
    synchronized (subscribers) {
      try {
        subscribers.addElement(new StreamSubscriber(connection, type, publisher));
      } catch (Exception e) {
        System.err.println("StreamRequest: subscribe request <" + e + ">");
      }
    }//synchronized
  }//subscribe


  /**************************************************************************************
  ** Adds the subscriber to the vector of subscribers.  If any other subscribe alone
  ** type subscription for the same data type exists, it is removed.
  **
  **   @param subscribers  - a vector containing all the server's subscriptions
  ***************************************************************************************/
  private void subscribeAlone(Vector subscribers) {
    synchronized (subscribers) {
      for (int i = subscribers.size() - 1; i >= 0; i--) {
        StreamSubscriber s = (StreamSubscriber) subscribers.elementAt(i);
        if (type.equals(s.getType())) {
          if (s.isSubscribeAlone()) {
            subscribers.removeElementAt(i);
          }
        }
      }
      try {
        StreamSubscriber s = new StreamSubscriber(connection, type, publisher);
        s.setSubscribeAlone(true);
        subscribers.addElement(s);
      } catch (Exception e) {
        System.err.println("StreamRequest: subscribe alone request <" + e + ">");
      }
    }//synchronized
  }//subscribeAlone


  /**************************************************************************************
  ** Publishes the byte stream to all subscribers that match the data type and
  ** publisher.
  **
  **   @param subscribers  - a vector containing all the server's subscriptions
  ***************************************************************************************/
  private void publish(Vector subscribers) throws Exception {
    byte[] byteStream = readStreamData(count);

    String rawHeader = StreamHeader.createHeader(request, type, publisher, count);
 
    // publish to all subscribers
    Enumeration e = ((Vector) subscribers.clone()).elements();
    while (e.hasMoreElements()) {
      StreamSubscriber s = (StreamSubscriber)e.nextElement();
      if (s.match(type, publisher)) {
        s.sendMessage(rawHeader.getBytes(), byteStream);
      }
    }
  }//publish


  /**************************************************************************************
  ** Reads the given number of data bytes from the connection in chunks, so the
  ** buffer grows only as data arrives.
  **
  **   @param size  - number of bytes to read
  ***************************************************************************************/
  private byte[] readStreamData(int size) throws Exception {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    byte[] chunk = new byte[Math.min(size, 8192)];
    int remaining = size;
    while (remaining > 0) {
      int len = Math.min(remaining, chunk.length);
      if (len != chunk.length) {
        chunk = new byte[len];
      }
      connection.getStreamData(chunk);
      data.write(chunk, 0, len);
      remaining -= len;
    }
    return data.toByteArray();
  }//readStreamData


  /**************************************************************************************
  ** The cancel removes this subscriber from the list.
  **
  **   @param subscribers  - a vector containing all the server's subscriptions
  ***************************************************************************************/
  private void cancel(Vector subscribers) {
    synchronized (subscribers) {
      try {
        for (int i = subscribers.size()-1; i >= 0; i--) {
          StreamSubscriber s = (StreamSubscriber) subscribers.elementAt(i);
          if (connection.getId() == s.getId()) {
            s.dispose();
            subscribers.removeElementAt(i);
            break;
          }
        }
      } catch (Exception e1) {
        System.err.println("StreamRequest: cancel request <" + e1 + ">");
      }
    }//synchronized
  }//cancel


  /**************************************************************************************
  ** Changes the data types transmitted to this connection.
  **
  **   @param subscribers  - a vector containing all the server's subscriptions
  ***************************************************************************************/
  private void modifyDataType(Vector subscribers) {
    synchronized (subscribers) {
      try {
        for (int i = 0; i < subscribers.size(); i++) {
          StreamSubscriber s = (StreamSubscriber) subscribers.elementAt(i);
          if (connection.getId() == s.getId()) {
            s.modifyDataType(type);
            break;
          }
        }//for
      } catch (Exception e1) {
        System.err.println("StreamRequest: modify data type request <" + e1 + ">");
      }
    }//synchronized
  }//modifyDataType


  /**************************************************************************************
  ** Changes the publishers transmitted to this connection.
  **
  **   @param subscribers  - a vector containing all the server's subscriptions
  ***************************************************************************************/
  private void modifyPublisher(Vector subscribers) {
    synchronized (subscribers) {
      try {
        for (int i = 0; i < subscribers.size(); i++) {
          StreamSubscriber s = (StreamSubscriber) subscribers.elementAt(i);
          if (connection.getId() == s.getId()) {
            s.modifyPublisher(publisher);
            break;
          }
        }//for
      } catch (Exception e1) {
        System.err.println("StreamRequest: modify publisher request <" + e1 + ">");
      }
    }//synchronized
  }//modifyPublisher

}//StreamRequest
