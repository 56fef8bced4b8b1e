package comm.messageserver;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A MessageRequest will transmit a command (publish, subscribebetween Clients
 * and the Message Server. Commands must be written with the following structure
 * :
 * "command,type=datatype,publisher=publisherName,asciidata=asciiDataMessage".
 * All requests must start with a command ("publish","subsribe", "subsribeAlone"
 * or "cancel"), followed by a type (any string) and a publisher name.
 * Publisher's name must start or end by "*" followed by anything.
 * asciiDataMessage are composed of data items separated by spaces.
 */

public class MessageRequest {
    private String request;
    private String type;
    private String publisher;
    private String data;
    private MessageConnection connection;

    /**
     * Constructs a MessageRequest
     * 
     * @param: the
     *             MessageConnection used to send and receive a
     *             MessageRequest
     * @param: the
     *             MessageRequest formated as explained before
     */

    public MessageRequest(MessageConnection conn, String req) {

        connection = conn;
        StringTokenizer mst = new StringTokenizer(req, ",");

        // Get the request informations
        try {
            // The first is the command
            request = mst.nextToken().trim();

        // If the request command is invalid, throw error
        } catch (Exception e) {
            System.err.println(e + ": Command missing.");
            return;
        }

        // Set others arguements
        while (mst.hasMoreTokens()) {
            try {
                // Each following token is a "name=value" pair
                String tmp;
                tmp = mst.nextToken().trim();
                StringTokenizer mst2 = new StringTokenizer(tmp, "=");
                String tmp2 = mst2.nextToken();

                // If it set the type
                if (tmp2.equals("type")) {
                    type = mst2.nextToken();

                // If it set the publisher
                } else if (tmp2.equals("publisher")) {
                    publisher = mst2.nextToken();

                // If it set data (only for "publish" MessageRequest
                } else if (tmp2.equals("asciidata")) {
                    // The data is the rest of the request, so it may hold ',' and '='
                    data = req.substring(req.indexOf("asciidata=") + 10).trim();
                    break;
                } else {
                    System.err.println("Command name [" + tmp2 + "] unknown in [" + req + "]");
                }
            // If the name or its value is missing
            } catch (Exception e) {
                System.err.println(e + ": Command name missing or invalid.");
                return;
            }
        }
    }

    /**
     * Handles a MessageRequest
     * 
     * @param : the
     *              Vector of subscriptions in witch will subscriptions be
     *              addded or from witch will they be removed
     */

    public void handle(Vector vec) {
        try {
            // If the request is a subscribtion, subscribes it
            if (request.equalsIgnoreCase("subscribe")) {
                subscribe(vec);

            // If the request is a asubscription alone, subscribes it
            } else if (request.equalsIgnoreCase("subscribeAlone")) {
                subscribeAlone(vec);

            // If the request is a publication, publishes it
            } else if (request.equalsIgnoreCase("publish")) {
                publish(vec);

            // If the request is a canceling, cancels it
            } else if (request.equalsIgnoreCase("cancel")) {
                cancel(vec);
            } else {
                System.err.println("Request command missing.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a MessageRequest containing a subscription to a Vector of
     * subscriptions
     * 
     * @param : the
     *              Vector of subscriptions in witch will the subscription
     *              be addded
     */

    public void subscribe(Vector vec) {
        synchronized (vec) {
            try {
                vec.addElement(new MessageSubscriber(connection, this));
            } catch (Exception e) {
                System.err.println("Get Request Exception: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a MessageRequest containing a subscrition alone to a Vector of
     * subcriptions
     * 
     * @param : the
     *              Vector of subscriptions in witch will the subscription
     *              be addded
     */

    public void subscribeAlone(Vector vec) {
        synchronized (vec) {
            for (int i = vec.size() - 1; i >= 0; i--) {
                MessageSubscriber subscriber = (MessageSubscriber) vec.elementAt(i);
                // If it is subsribingAlone, but there is already a
                // subscribeAlone to this type, remove previous subscription
                if (type != null && type.equals(subscriber.getType()) && subscriber.isSubscribeAlone())
                    vec.removeElementAt(i);
            }

            try {
                MessageSubscriber subscriber = new MessageSubscriber(connection, this);
                subscriber.setSubscribeAlone(true);
                vec.addElement(subscriber);
            } catch (Exception e) {
                System.err.println("Get Request Exception: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Publishes a MessageRequest containing a publication
     * 
     * @param : the
     *              Vector of subscriptions in witch will subscribers be
     *              looked for
     */

    public void publish(Vector vec) {
        Vector copy = null;
        synchronized (vec) {
            copy = (Vector) vec.clone();
        }

        // Search for a subscriber responding to this publication
        for (int i = 0; i < copy.size(); i++) {
            MessageSubscriber subscriber = (MessageSubscriber) copy.elementAt(i);
            // If a subscriber matches, send it the data message
            if (subscriber.match(this))
                subscriber.send(data);
        }
    }

    /**
     * Cancels a MessageRequest containing a cancel request
     * 
     * @param : the
     *              Vector of subscriptions in witch will subscribers be
     *              looked for and cancelled
     */

    public void cancel(Vector vec) {
        synchronized (vec) {
            for (int i = vec.size() - 1; i >= 0; i--) {
                MessageSubscriber subscriber = (MessageSubscriber) vec.elementAt(i);
                // If this subscriber was referred, remove the subscription
                if (connection.getId() == subscriber.getId() && type != null && type.equals(subscriber.getType())
                        && publisher != null && publisher.equals(subscriber.getPublisher()))
                    vec.removeElementAt(i);
            }
        }
    }

    /**
     * Getter to a MessageRequest's request command
     * 
     * @return : the command of a MessageRequest
     */

    public String getRequest() {
        return request;
    }

    /**
     * Getter to a MessageRequest's type
     * 
     * @return : the type of a MessageRequest
     */

    public String getType() {
        return type;
    }

    /**
     * Getter to a MessageRequest's publisher's name
     * 
     * @return : the publisher's name of a MessageRequest
     */

    public String getPublisher() {
        return publisher;
    }
}
