package comm.messageserver;

import comm.util.TCPServer;

public class MessageServer {

    /**
     * To start a Message Server, a port should be passed as an arguement.
     * Otherwise, the default port is used : 10000
     */

    public static void main(String[] args) {
        int port = 10000;
        if (args.length != 0) {
            port = Integer.parseInt(args[0]);
        }

        TCPServer streamServer = new MessageServerHandler();

        try {
            streamServer.start(port);
            System.out.println("MessageServer on port " + port);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }
}
