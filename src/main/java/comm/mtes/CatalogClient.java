package comm.mtes;

import ch.softwired.jms.IBusJMSContext;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicRequestor;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import xml.XMLcatalogQuery;
import xml.XMLproductRequest;

/**
 * Wraps one JMS topic connection. The topic name given is used as the stream topic, and the same
 * name with ".DATA" and ".QUERY" added gives the reply and request topics.
 */
public class CatalogClient {
  private TopicConnection jmsConnection = null;
  /**
   * Static, so each connection in this JVM gets a distinct client ID: "CatalogClient0", then
   * "CatalogClient1", and so on.
   */
  private static int clientIdCounter = 0;
  private static String host;
  private static int port = 0;
  private String primaryTopic;
  private Topic dataTopic;
  private Topic queryTopic;
  private Topic streamTopic;
  private TopicSession streamSession;
  private TopicSubscriber streamSubscriber;
  private CatalogMessageListener streamListener;

  public CatalogClient(String host, int port, String topic) {
    // jmsConnection is an instance field and is still null here, so this branch always runs.
    // Because host and port are static, the last client constructed sets them for every instance,
    // and initialize() connects to the broker they name.
    if (jmsConnection == null) {
      this.host = host;
      this.port = port;
    }

    // A null topic becomes a single space, which gives the topics " ", " .DATA" and " .QUERY".
    if (topic == null)
      this.primaryTopic = " ";
    else
      this.primaryTopic = topic;

    initialize();
  }

  public CatalogClient(String topic) {
    if (topic == null)
      this.primaryTopic = " ";
    else
      this.primaryTopic = topic;

    initialize();
  }
  
  /**
   * Looks up the factory, opens the connection and resolves the three topics. Naming or JMS errors
   * are printed and thrown on to the constructor's caller.
   */
  private void initialize() {
    TopicConnectionFactory factory;
    InitialContext ictx;
    Hashtable env;

    try {
      //Create a JNDI context in order to lookup JMS factories
      env = new Hashtable();
      env.put(Context.INITIAL_CONTEXT_FACTORY,
        "ch.softwired.jms.naming.IBusContextFactory");
      // A client constructed with a host and port names the broker to connect to
      if (host != null)
        env.put(Context.PROVIDER_URL, "tcp://" + host + ":" + port);
      ictx = new InitialContext(env);

      factory = (TopicConnectionFactory)
        ictx.lookup("TopicConnectionFactory");

      // create a connection, if this is the first object
      if (jmsConnection == null) {
        // jmsConnection is per instance, so every CatalogClient opens its own connection.
        jmsConnection = factory.createTopicConnection();
        jmsConnection.setClientID(
          new String("CatalogClient" + clientIdCounter++)
        );
        // Messages are not delivered to any consumer on this connection until it is started.
        jmsConnection.start();
      }

      //lookup all the topics
      dataTopic = IBusJMSContext.getTopic(primaryTopic + ".DATA");
      queryTopic = IBusJMSContext.getTopic(primaryTopic + ".QUERY");
      streamTopic = IBusJMSContext.getTopic(primaryTopic);
    } catch (NamingException e) {
      System.out.println("Error initializing topics : " + e.getMessage());
      throw new RuntimeException(e);
    } catch (JMSException e) {
      System.out.println(
        "Error creating initializing connection : " + e.getMessage());
      throw new RuntimeException(e);
    }
  }

  /**
   * Closes the stream subscription first, then the connection. If close() throws, jmsConnection
   * stays non-null. The topics are cleared in either case.
   */
  public void disconnect() {
    if (jmsConnection != null) {
      terminateSession();
      try {
        jmsConnection.close();
        jmsConnection = null;
      } catch (JMSException e) {
        System.out.println("CatalogClient: Error disconnecting JMS");
      }
    }

    primaryTopic = null;
    dataTopic = null;
    queryTopic = null;
    streamTopic = null;
  }

  /**
   * Sends one request on the QUERY topic and blocks until a reply arrives, with no timeout.
   * Returns null on a JMSException. The reply must be a BytesMessage.
   */
  public String query(XMLcatalogQuery request) {
    // static query to catalog - returns reply string
    String replyString = null;
    TopicSession qmSession = null;

    try {
      qmSession =
        jmsConnection.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
      TopicRequestor qmRequestor = new TopicRequestor(qmSession, queryTopic);

      System.out.println("CatalogClient: topic name: " + queryTopic.getTopicName());
      // Create a message
      BytesMessage requestMessage = qmSession.createBytesMessage();
      // The bytes use the platform default charset, and readString decodes the reply with that
      // same default.
      requestMessage.writeBytes(request.toXML().getBytes());

      // Send the request and read the reply string
      System.out.println("CatalogClient: request = " + request.toXML());
      replyString = readString((BytesMessage)qmRequestor.request( requestMessage));
      System.out.println("CatalogClient: replyString: " + replyString);

      qmRequestor.close();
      qmSession.close();
    } catch (JMSException e) {
      System.out.println("Error with JMS Request/Reply session");
      System.out.println("Error descrip: " + e.toString());
      System.out.println("Error code:    " +
        e.getErrorCode());
      System.out.println("Error message: " +  e.getMessage());
      e.printStackTrace();
    } finally {
      // closing the session also closes the requestor's producer and consumer on an error
      try {
        if (qmSession != null) qmSession.close();
      } catch (JMSException e) {}
    }
    return replyString;
  }

  /**
   * Same exchange as the catalog query above, without the logging.
   */
  public String query(XMLproductRequest request) {
    // static query to catalog - returns reply string
    String replyString = null;
    TopicSession qmSession = null;

    try {
      qmSession = jmsConnection.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
      TopicRequestor qmRequestor = new TopicRequestor(qmSession, queryTopic);

      // Create a message
      BytesMessage requestMessage = qmSession.createBytesMessage();
      requestMessage.writeBytes(request.toXML().getBytes());

      // Send the request and read the reply string
      replyString = readString((BytesMessage)qmRequestor.request( requestMessage));

      qmRequestor.close();
      qmSession.close();
    } catch (JMSException e) {
      System.out.println("Error with JMS Request/Reply session");
      System.out.println("Error descrip: " + e.toString());
      System.out.println("Error code:    " +
        e.getErrorCode());
      System.out.println("Error message: " +  e.getMessage());
      e.printStackTrace();
    } finally {
      // closing the session also closes the requestor's producer and consumer on an error
      try {
        if (qmSession != null) qmSession.close();
      } catch (JMSException e) {}
    }
    return replyString;
  }

  /**
   * The request flags select one of three modes. Streaming opens a subscription, stop-streaming
   * closes it, and anything else runs a one-shot query answered on the DATA topic.
   */
  public void query(XMLcatalogQuery request, CatalogNotifyListener handler) {
    // Starts or stops streaming, or sends a single query whose reply goes to the handler
    System.out.println("In query");
    if (request.getStreaming()) {
      // Only the first streaming request subscribes. Later ones are ignored while streaming, so
      // the first handler keeps receiving.
      if (streamSession == null) {
        // If not streaming create topic, subscribe, and set topic handler
        try {
          streamSession = jmsConnection.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
          streamSubscriber = streamSession.createSubscriber(streamTopic);
          streamListener = new CatalogMessageListener(handler);
          streamSubscriber.setMessageListener(streamListener);
        } catch (JMSException e) {
          System.out.println("Error creating subscribe session");
          terminateSession();
        }
      }
    } else
      if (request.getStopStreaming()) {
        terminateSession();
      } else {
        // Set up topic selection request
        String selector =
          new String("AccessId = '" + request.getId() +
          "' AND " + "PID = '" + request.getClientId() +
          "' AND " + "Host = '" + request.getSourceId() + "'");
        TopicSession subSession = null;
        try {
          subSession =
            jmsConnection.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
            // The subscriber is created before the publish because a non-durable subscriber only
            // sees messages published after it exists.
            MessageConsumer subscriber =
              subSession.createSubscriber(dataTopic, selector, false);
          BytesMessage requestMessage = subSession.createBytesMessage();
          requestMessage.writeBytes(request.toXML().getBytes());
          TopicPublisher publisher = subSession.createPublisher(queryTopic);
          publisher.publish(requestMessage);
          // Blocks with no timeout. The reply is read with readUTF, so it must be written as a UTF
          // string, not as raw bytes.
          String reply = ((BytesMessage)subscriber.receive()).readUTF();

          subscriber.close();
          publisher.close();
          subSession.close();
          // The handler runs on the caller's thread, after the temporary session is closed.
          handler.processMessage(reply);
        } catch (JMSException e) {
          System.out.println("Error creating subscribe session");
        } finally {
          // closing the session also closes its subscriber and publisher on an error
          try {
            if (subSession != null) subSession.close();
          } catch (JMSException e) {}
        }
      }
    return;
  }

  public void requestProduct(XMLproductRequest request, CatalogNotifyListener handler) {
    // Publishes the product request, waits for the reply on the data topic
    // and passes it on to the handler.
    TopicSession subSession = null;
    try {
      subSession =
        jmsConnection.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
      // There is no selector, so the first message of any kind on the DATA topic is taken as the
      // reply.
      MessageConsumer subscriber =
        subSession.createSubscriber(dataTopic);
      BytesMessage requestMessage = subSession.createBytesMessage();
      requestMessage.writeBytes(request.toXML().getBytes());
      // Tells the responder to answer on the DATA topic, where the subscriber above is already
      // listening.
      requestMessage.setJMSReplyTo(dataTopic);
      TopicPublisher publisher = subSession.createPublisher(queryTopic);
      publisher.publish(requestMessage);
      String reply = readString((BytesMessage)subscriber.receive());

      subscriber.close();
      publisher.close();
      subSession.close();
      handler.processMessage(reply);
    } catch (JMSException e) {
      System.out.println("Error creating subscribe session");
    } finally {
      // closing the session also closes its subscriber and publisher on an error
      try {
        if (subSession != null) subSession.close();
      } catch (JMSException e) {}
    }
    return;
  }

  public String requestProduct(XMLproductRequest request) {
    // Requests the product synchronously and returns the reply string
    return query(request);
  }

  /**
   * Closes the stream subscription. It can be called when nothing is streaming, because each field
   * is checked for null.
   */
  private void terminateSession() {
    try {
      if (streamSubscriber != null) {
        // The listener is detached first, so no callback runs during or after the close.
        streamSubscriber.setMessageListener(null);
        streamSubscriber.close();
        streamSubscriber = null;
      }
      if (streamSession != null) {
        streamSession.close();
        streamSession = null;
      }

      streamListener = null;
    } catch (JMSException e) {
      System.out.println("Error creating subscribe session");
    }
  }

  /**
   * Worked example: a 250000-byte body is read as 100000, 100000 and then 50000 bytes. The short
   * read ends the loop.
   */
  private String readString(BytesMessage message) {
    // Reads the message in chunks of 100k bytes, drops the trailing null bytes
    // of each chunk and appends the chunks together to form the message, which
    // is turned into text once, so no character is split between chunks.
    int bytesRead;
    int kept;
    final int CHUNK_SIZE = 100000;
    byte bytes[] = new byte[CHUNK_SIZE];
    ByteArrayOutputStream msgBuffer = new ByteArrayOutputStream();

    final byte nullByte = 0;
    try {
      bytesRead = message.readBytes( bytes);
      if ((kept = bytesRead) > 0) {
        while ( kept > 0 && bytes[kept - 1] == nullByte) kept--;
        msgBuffer.write( bytes, 0, kept);
      }

      // The loop continues only while the previous chunk filled the buffer. A short read, or -1
      // at the end of the body, stops it.
      while( bytesRead == CHUNK_SIZE) { // there are more bytes in the message
        bytesRead = message.readBytes( bytes);
        if ((kept = bytesRead) > 0) {
          while ( kept > 0 && bytes[kept - 1] == nullByte) kept--;
          msgBuffer.write( bytes, 0, kept);
        }
      } // end while
    } catch( JMSException e) {
      // On error, the text gathered so far is returned, possibly empty.
      System.out.println( "Error reading message: " + message);
      System.out.println( e);
    } // end try-catch

    // An empty body returns "", never null.
    return new String( msgBuffer.toByteArray());
  }
}
