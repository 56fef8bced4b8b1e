package comm.messageserver;

import comm.util.TCPServer;

import java.net.Socket;
import java.util.Vector;

/**
 * Communication through the Message Server is possible by using
 * MessageConnection.
 * In order to process data transferred on a MessageConnection, the Message
 * Server must implement a MessageServerHandler.
 * The MessageServerHandler will initiate a new MessageConnection that will
 * handle sending and receiving data between Clients and the Server. It will
 * also compile requests received to handle them.
 */

public class MessageServerHandler extends TCPServer {
    // For now, subscriptions kept by the Message Server are represented
    // by MessageSubscribers in a Vector of subscriptions
    private static Vector subscriptions = new Vector();
    // The connection used by the server
    private MessageConnection connection;

    /**
     * This method is invoked from TCPServer to handle the socket.
     * For the Message Server, a MessageConnection is created on it.
     * 
     * @param : the
     *              Sock used by the TCPServer
     */

    public void run(Socket sock) {
        String s = new String();
        // Initiates a Message Connection
        connection = new MessageConnection(sock);
        try {
            int i;
            while (true) {
                // If there is nothing to read, there is no more connection, so
                // close the socket
                if ((i = connection.getReader().read()) == -1) {
                    cancel();
                    sock.close();
                    break;
                }
                // If 0 is read, it means that the end of the message has been
                // reached, so try to compile the request
                else if (i == 0) {
                    MessageRequest request = new MessageRequest(connection, s);
                    request.handle(subscriptions);
                    s = new String();
                }
                // Continue to read
                else
                    s = s + (char) i;
            }
        } catch (Exception e) {
            cancel();
            try {
                sock.close();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Method to cancels all subscriptions from a Client
     */

    public void cancel() {
        synchronized (subscriptions) {
            for (int i = 0; i < subscriptions.size(); i++) {
                MessageSubscriber subscriber = (MessageSubscriber) subscriptions.elementAt(i);
                // If this subscriber was referred, remove the subscription
                if (connection.getId() == subscriber.getId()) {
                    subscriptions.removeElementAt(i);
                    // Stay on this index, the next element has moved into it
                    i--;
                }
            }
        }
    }

    /**
     * Getter to the Vector of subscriptions
     * 
     * @return : A Vector of subscriptions
     */

    public Vector getSubscriptions() {
        return subscriptions;
    }
}
