package comm.messageserver;

import java.net.Socket;

/**
 * A MessageSocketHandler aims to offer a Client to connect to a Message Server.
 */

public class MessageSocketHandler {

    public static final int RETRY_FOREVER = 0;
    // The socket to a server that will be returned to a MessageDataHandler
    private Socket sock;

    /**
     * Initiates a MessageSocketHandler by opening a socket to the server.
     * 
     * @param adress
     *            : the address of the server
     * @param port
     *            : the port of the server
     */

    public MessageSocketHandler(String adress, int port) throws Throwable {
        try {
            sock = new Socket(adress, port);
            sock.setTcpNoDelay(true);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Initiates a MessageSocketHandler, retrying every second on failure.
     * 
     * @param adress
     *            : the address of the server
     * @param port
     *            : the port of the server
     * @param maxTries
     *            : the maximum number of tries to reach the server,
     *            RETRY_FOREVER (or less) to retry without limit
     */

    public MessageSocketHandler(String adress, int port, int maxTries) {
        int trying = 0;
        while (true) {
            try {
                // Tries to connect to the server
                sock = new Socket(adress, port);
                sock.setTcpNoDelay(true);
            } catch (Exception e) {
                try {
                    // If the connection fails, tries after 1 sec
                    Thread.sleep(1000);
                } catch (Exception st) {
                    System.err.println(st);
                }

                // If the number of tries is reached, stop.
                if (maxTries <= 0 || ++trying < maxTries)
                    continue;
            }
            break;
        }
    }

    /**
     * Getter to the socket used by a MessageSocketHandler
     * 
     * @return : the socket used by a MessageSocketHandler
     */

    public Socket socket() {
        return sock;
    }
}
