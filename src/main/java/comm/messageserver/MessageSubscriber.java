package comm.messageserver;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A MessageSubscriber will keep a reference to a subscription made by a Client.
 * Then, it will be possible for other Clients to publish data on the server
 * which will now who is interested by data corresponding to their request.
 */

public class MessageSubscriber {
    // Indicates if the subscriber is alone to subscribe to his type
    private boolean subscribeAlone = false;
    // The type of data te Client is interested by
    private String type;
    // The name of the data producer's Client for this type
    private String publisher;
    // The connection to be used to send data messages
    private MessageConnection connection;

    /**
     * Constructs a MessageSubscriber
     * 
     * @param: a
     *             MessageConnection used by the Client to communicate with the
     *             server
     * @param: the
     *             MessageRequest used to subscribe this type and this
     *             publisher
     */

    public MessageSubscriber(MessageConnection conn, MessageRequest req) {
        // Set the subscriber type
        type = req.getType();
        // Set the subscription publisher
        publisher = req.getPublisher();
        // Set the connection to be used to send data messages
        connection = conn;
    }

    /**
     * Setter to indicates if the client subcribe alone to his type
     * 
     * @param : true
     *              if alone
     */

    public void setSubscribeAlone(boolean b) {
        subscribeAlone = b;
    }

    /**
     * @return : true if the client subscribed alone to his type
     */

    public boolean isSubscribeAlone() {
        return subscribeAlone;
    }

    /**
     * Getter to the id of a subscriber
     * 
     * @return la
     *             valeur du port de la connection associe au Subscriber
     */

    public int getId() {
        return connection.getId();
    }

    /**
     * Getter to the type of a subscriber
     * 
     * @return : the type of a subscriber
     */

    public String getType() {
        return type;
    }

    /**
     * Getter to the publisher's name of a subscriber
     * 
     * @return : the name of a subscriber's publisher
     */

    public String getPublisher() {
        return publisher;
    }

    /**
     * Getter to the messageConnection of a subscriber
     * 
     * @return : the connection of a subscriber
     */

    public MessageConnection getConnection() {
        return connection;
    }

    /**
     * Writter to a subscriber writter
     * 
     * @param : the
     *              message to publish
     */

    public synchronized void send(String data) {
        byte[] buffer = data.getBytes();
        try {
            connection.getWriter().write(buffer, 0, buffer.length);
            connection.getWriter().write(0);
            connection.getWriter().flush();
        } catch (IOException e) {
            System.out.println("" + e + ": while sending data to " + this);
        }
    }

    /**
     * Matching method between a MessageRequest and MessageSubscriber
     * 
     * @param : a
     *              MessageRequest
     * @return : true if this MessageSubsriber responds to this MessageRequest
     */

    public boolean match(MessageRequest request) {

        // A subscription without a type or a publisher matches nothing
        if (type == null || publisher == null || publisher.length() == 0)
            return false;

        // The type doesn't match. return
        String requestType = request.getType();
        if (requestType == null || !requestType.equalsIgnoreCase(type))
            return false;

        boolean firstStar = publisher.charAt(0) != '*';
        boolean lastStar = publisher.charAt(publisher.length() - 1) == '*';
        int offset = 0;
        String pub = request.getPublisher();
        if (pub == null)
            return false;

        StringTokenizer st = new StringTokenizer(publisher, "*");
        // For all tokens in st, pub.indexOf(token) >= 0, in order
        while (st.hasMoreTokens()) {

            String toSearch = st.nextToken();

            if (firstStar) {
                // specified str.start with "toSearch"
                if (pub.startsWith(toSearch, offset)) {
                    offset += toSearch.length();
                    firstStar = false;
                } else {
                    return false;
                }

            } else {

                // Without a last '*', the last token is looked for at its rightmost place
                int index = (!lastStar && !st.hasMoreTokens()) ? pub.lastIndexOf(toSearch) : pub.indexOf(toSearch, offset);

                if (index < offset)
                    return false;
                offset = index + toSearch.length();

            }
        }

        if (!lastStar && (offset != pub.length()))
            return false;

        return true;
    }

}
