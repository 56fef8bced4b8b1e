package comm.streamserver;

import comm.util.TCPServer;

/**
 * Main method of the StreamServer.
 */
public class StreamServer {

  public static void main(String args[]) {

    // check to see if the DEBUG property is set
    StreamServerHandler.debug = (System.getProperty("DEBUG") != null);

    // default port
    int port = StreamServerParams.DEFAULT_PORT;
    if (args.length != 0) {
      port = Integer.parseInt(args[0]);
    }

    // instantiate the TCP server
    TCPServer server = new StreamServerHandler();
  
    try {
      server.start(port);
      System.out.println("StreamServer on port " + port);
    } catch (Exception e) {
      System.err.println("StreamServer start error: " + e);
    }
  }//main

}//StreamServer
