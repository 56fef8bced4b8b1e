/*
 * Accepts TCP connections on one port and relays a comma-separated, '#'-terminated message
 * protocol between them. The listening instance loops on accept() and, for each socket, runs a
 * shallow clone of itself on a new thread. Clones share the subscriptions, registeredOBIXes and
 * connections vectors and the display, so all connections see the same routing state. Each
 * connection thread reads headers through StreamConnection, parses them into StreamMessage and
 * lets handle() act on that shared state. When reading or handling throws, cleanup() withdraws
 * that connection's subscriptions and registrations.
 */
package comm.OBIXServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Title:        OBIXServer
 * Description:  This will server and como can connect to to establish a standard data stream.
 */
public class OBIXServer implements Cloneable, Runnable {

  /**
   * Holds subscribe StreamMessages; its monitor is also taken around every change to
   * registeredOBIXes in this class and in StreamMessage.
   */
  Vector subscriptions = new Vector();
  /**
   * registeredOBIX entries for other servers, looked up by identifier when a register arrives and
   * by connection in cleanup().
   */
  Vector registeredOBIXes = new Vector();
  Vector connections = new Vector();

  // The Listening port waiting for connections
  private int m_port;
  /**
   * Entry for this server itself, identified as "host:port"; Quit() deregisters it.
   */
  private registeredOBIX m_self = null;
  private OBIXDisplay m_display;
  private boolean m_running = false;
  private Socket m_dataSocket = null;
  private ServerSocket m_Server = null;

  /**
   * The port comes from the first argument, else 3011; a non-numeric argument or a failure to bind
   * prints the message and exits.
   */
  public static void main(String[] args) {
    int port;
    try {
      String v_host = InetAddress.getLocalHost().getHostAddress();

      if (args.length > 0) {
        port = Integer.parseInt(args[0]);
      }
      else {
        port = 3011;
      }

      System.out.println("");
      System.out.println("OBIXServer: started on: " + v_host + ":" + port);

      OBIXServer obixServer = new OBIXServer(port);
      obixServer.start();
    }
    catch (Exception ex) {
      System.out.println("OBIXServer: main(): Exception: " + ex.getMessage());
      System.exit(0);
    }
  }

  public void Quit() {
    if (m_self != null) {
      m_self.deregister();
    }
    return;
  }

  /**
   * Builds the display titled with this host and port, then creates and starts the registeredOBIX
   * that stands for this server under the identifier "host:port".
   */
  public OBIXServer(int port) throws Exception {
    setPort(port);

    String v_host = InetAddress.getLocalHost().getHostAddress();
    m_display = new OBIXDisplay("OBIX - " + v_host + ":" + port);

    m_self = new registeredOBIX(this);
    m_self.setIdentifier(v_host + ":" + port);
    m_self.start();
  }

  /**
   * Undoes what a connection added: its display entry, its subscriptions, the registered servers
   * bound to it and its entry in connections, then closes the socket; a null connection, as when
   * the StreamConnection constructor failed, only closes the socket.
   */
  private void cleanup(StreamConnection connection, Socket socket) throws Exception {
    StreamMessage msg = null;

    if (connection != null) {
      m_display.removeConnection(connection.getDisplay());

      synchronized (subscriptions) {
        // remove this OBIX Server from any interested Observers.
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
          msg = (StreamMessage) subscriptions.elementAt(i);

          // msg.getConnection() is typed StreamConnection, so this uses StreamConnection.equals,
          // which compares peer address and port.
          if (connection.equals(msg.getConnection())) {
            subscriptions.removeElementAt(i);

            // send cancel messages for all outstanding requests from this
            // server so less traffic has to go though
            String v_rep = msg.CreateHeader(0, "cancel", msg.getDataType(), msg.getPublisher(), msg.getRequestor());

            // A StreamMessage is built from a header without its '#', which propogate() puts back.
            StreamMessage pub = new StreamMessage(msg.getConnection(), v_rep.substring(0, v_rep.length() - 1));
            // Goes to every registered server whose connection differs from the closing one.
            pub.propogate(this);
          }
        }

        // remove any pointer to the registered OBIX servers.
        for (int i = registeredOBIXes.size() - 1; i >= 0; i--) {
          if (connection.equals(( (registeredOBIX) registeredOBIXes.elementAt(i)).getConnection())) {
            registeredOBIXes.removeElementAt(i);
          }
        }

        // Remove this connection
        connections.removeElement(connection);
      }
    }
    socket.close();
  }


   /**
    * Binds the listening socket and hands this instance to a new thread, whose run() takes the
    * accept branch because m_Server is now set; a second call on the same instance throws.
    */
   void start() throws IOException {
      if (m_running)
         throw new IOException("OBIXServer on port " + m_port + " already running");

      m_running = true;
      m_Server = new ServerSocket(m_port);
      // this starts a thread which waits for connections
      new Thread(this).start();
   }

   /**
    * The listener has m_Server set and never leaves its loop; each clone has m_Server cleared and
    * m_dataSocket set, so it serves that one socket.
    */
   public void run() {
      if (m_Server != null) {
         while (true) {
            Socket socket = null;
            OBIXServer cs = null;
            try {
               socket = m_Server.accept();
               // Object.clone is shallow, so the clone shares the vectors and the display with the
               // listener; a failure to accept or clone exits the process.
               cs = (OBIXServer) clone();
            } catch (Exception e) {
               System.out.println("OBIXServer: Exception: attempting connection: " + e.getMessage());
               System.exit(0);
            }
            cs.m_Server = null;
            cs.m_dataSocket = socket;
            new Thread(cs).start();
         }
      } else
         try {
            // Any exception from the connection loop ends this thread without output.
            run(m_dataSocket);
         } catch (Exception e) {
         } // dead socket
   }

   /**
    * Serves one client: wraps the socket, adds it to the display and to connections, then reads
    * and handles one message per iteration.
    */
   private void run(Socket socket) throws Exception {
     StreamConnection stream = null;
     StreamMessage msg = null;
     boolean close_connection = false;
     String v_remote;
     String v_header;
     int v_port;

     try {
        stream = new StreamConnection(socket);
     } catch (Exception ex) {
       System.out.println("OBIXServer: run(Socket): new StreamConnection: " + ex.getMessage());
       //  We shouldn't have to cleanup but let's try.
       cleanup(stream, socket);
       return;
     }

     System.out.println("OBIXServer: run(Socket): \n"+
                        "  Open Connection: \n" +
                        "    Remote IP: Name: " + stream.getName() + "\n"+
                        "               Addr: " + stream.getAddress() + "\n" +
                        "               Port: " + stream.getPort() + "\n" +
                        "    Local  IP: Name: " + stream.getLocalName() + "\n" +
                        "               Addr: " + stream.getLocalAddress() + "\n" +
                        "               Port: " + stream.getLocalPort());

     v_remote = socket.getInetAddress().getHostAddress();
     v_port = socket.getPort();

     synchronized (m_display) {
       stream.setDisplay(m_display.addConnection(v_remote + ":" + v_port));
     }

     connections.addElement(stream);

     // close_connection is never set, so the loop ends only through the catch, for example when
     // the peer closes and getStreamHeader reaches end of stream, or when a header fails to parse.
     while (close_connection == false) {
       try {
         v_header = stream.getStreamHeader();
         msg = new StreamMessage(stream, v_header);
         msg.handle(this);
       }
       catch (Exception e) {
         System.out.println("OBIXServer: run(Socket): \n" +
                            "  Close Connection: \n" +
                            "    Remote IP: Name: " + stream.getName() + "\n" +
                            "               Addr: " + stream.getAddress() + "\n" +
                            "               Port: " + stream.getPort() + "\n" +
                            "    Local  IP: Name: " + stream.getLocalName() + "\n" +
                            "               Addr: " + stream.getLocalAddress() + "\n" +
                            "               Port: " + stream.getLocalPort());
         cleanup(stream, socket);
         return;
       }
     }
   }

  public int getPort() {
    return m_port;
  }

  public void setPort(int m_port) {
    this.m_port = m_port;
  }

}
