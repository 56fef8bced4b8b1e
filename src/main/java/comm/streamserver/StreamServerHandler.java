package comm.streamserver;

import comm.util.TCPServer;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * The StreamServer waits for socket connections (streams) and handles the
 * requests arriving on each connection.
 * <p>
 * Socket connections may be to request data types to be published or
 * to subscribe to a particular data type.  All incoming messages are 
 * marked by a header.  The header specifies the type of request,
 * data type, publisher, and size of the packet.
 * <p>
 * Each stream socket connection results in an associated StreamConnection.
 * StreamConnections exist as long as the socket is live.
 * <p>
 * Each StreamConnection can generate several higher order Objects.
 * These are: 
 *   <pre>
 *   StreamRequest      the request contained in the stream 
 *   StreamSubscriber   indicates a subscription request
 *   </pre>
 */
public class StreamServerHandler extends TCPServer {

  public  static boolean debug = false;

  // the server maintains a vector of all subscribers...this is passed to each
  // request so it can determine whose published data needs to be routed to which
  // connection.
  private static Vector subscriptions = new Vector();
  private StreamConnection connection;


  /**************************************************************************************
  ** Blocks while awaiting requests from a host.
  **
  **   @param clientSocket - the TCP socket
  ***************************************************************************************/
  public void run(Socket clientSocket) {
  
    // open the connection
    try {
      connection = new StreamConnection(clientSocket);
    } catch (Exception e) {
      cleanup(clientSocket);
      return;
    }

    // now process requests from this socket
    StreamRequest request;
    while (true) {
      try {
        String header = connection.getStreamHeader();
        request = new StreamRequest(connection, header);
        request.handle(subscriptions);
      } catch (Exception e) {
        cleanup(clientSocket);
        return;
      }
    }//while
  }//run


  /**************************************************************************************
  ** Closes the socket and removes the subscriptions of this connection.
  **
  **   @param clientSocket - the TCP socket
  ***************************************************************************************/
  private void cleanup(Socket clientSocket) {
    printDebugMessage("StreamServerHandler cleanup() for socket " + clientSocket);

    try {
      clientSocket.close();
    } catch (IOException e) {
      System.err.println("Socket close: " + e);
    }

    synchronized (subscriptions) {
      try {
        for (int i = subscriptions.size()-1; i >= 0; i--) {
          StreamSubscriber s = (StreamSubscriber) subscriptions.elementAt(i);
          if (connection.getId() == s.getId()) {
            s.dispose();
            subscriptions.removeElementAt(i);
          }
        }
      } catch (Exception e1) {}
    }//synchronized
  }//cleanup


  /**************************************************************************************
  ** Outputs debug messages when the DEBUG system property is set
  **
  **   @param message  - message to output
  ***************************************************************************************/
  public static void printDebugMessage(String message) {
    if (debug) {
      System.out.println(message);
    }
  }//printDebugMessage

}//StreamServerHandler
