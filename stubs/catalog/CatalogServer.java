/*
 * Stand-in for the catalog server that CatalogClient talks to over JMS, which
 * can't be had. It starts an embedded ActiveMQ broker on the URL that
 * java.naming.provider.url gives (tcp://localhost:61616 when it is not set),
 * loads its catalog from catalog.xml beside it, answers the catalog queries
 * and product requests sent on every <topic>.QUERY topic, and every few
 * seconds streams the next entry of its catalog on each primary topic named
 * on its command line.
 */
package catalog;

import ch.softwired.jms.naming.IBusContextFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQTopic;

import xml.XMLDocument;
import xml.XMLElement;
import xml.XMLcatalogEntry;
import xml.XMLcatalogEntryList;
import xml.XMLcatalogQuery;
import xml.XMLerror;
import xml.XMLmbr;
import xml.XMLproductRequest;
import xml.XMLtime;

public class CatalogServer implements MessageListener {

  public static final String[] DEFAULT_TOPICS =
    { "GMTI", "GROUND_TRACK", "NAV", "Sensor Task", "MTIX Report", "MTI", "MTIX" };
  public static final int STREAM_INTERVAL = 3000; // milliseconds

  private Connection connection;
  private Session session;
  private XMLcatalogEntryList catalog;


  public static void main(String[] args) throws Exception {
    CatalogServer server = new CatalogServer();
    server.start(System.getProperty(Context.PROVIDER_URL, IBusContextFactory.DEFAULT_PROVIDER_URL));
    server.stream((args.length > 0) ? args : DEFAULT_TOPICS);
  }


  /**************************************************************************************
  ** Loads the catalog, starts the broker on the URL and listens on every QUERY topic.
  ***************************************************************************************/
  public void start(String url) throws Exception {
    BufferedReader in = new BufferedReader(new InputStreamReader(
      CatalogServer.class.getResourceAsStream("catalog.xml"), "UTF-8"));
    StringBuffer text = new StringBuffer();
    String line;
    while ((line = in.readLine()) != null) {
      text.append(line).append('\n');
    }
    in.close();
    XMLDocument document = new XMLDocument();
    document.parseSAX(text.toString());
    catalog = (XMLcatalogEntryList) document.getRootXmlElement();

    BrokerService broker = new BrokerService();
    broker.setPersistent(false);
    broker.setUseJmx(false);
    broker.addConnector(url);
    broker.start();

    connection = new ActiveMQConnectionFactory(url).createConnection();
    connection.start();
    session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    session.createConsumer(new ActiveMQTopic("*.QUERY")).setMessageListener(this);
    System.out.println("CatalogServer: " + catalog.numberOfEntries() + " entries, broker on " + url);
  }//start


  /**************************************************************************************
  ** Publishes the next entry of the catalog on each topic, every few seconds.
  ***************************************************************************************/
  public void stream(String[] topics) throws Exception {
    Session streamSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    MessageProducer producer = streamSession.createProducer(null);
    for (int n = 0; ; n++) {
      XMLcatalogEntryList list = new XMLcatalogEntryList();
      list.setId("STREAM");
      list.addChild(catalog.getEntry(n % catalog.numberOfEntries()));
      for (int i = 0; i < topics.length; i++) {
        BytesMessage message = streamSession.createBytesMessage();
        message.writeBytes(list.toXML().getBytes());
        producer.send(new ActiveMQTopic(topics[i]), message);
      }
      Thread.sleep(STREAM_INTERVAL);
    }
  }//stream


  /**************************************************************************************
  ** Answers a catalog query or a product request.
  ***************************************************************************************/
  public void onMessage(Message message) {
    try {
      BytesMessage in = (BytesMessage) message;
      byte[] bytes = new byte[(int) in.getBodyLength()];
      in.readBytes(bytes);
      XMLDocument document = new XMLDocument();
      document.parseSAX(new String(bytes));
      XMLElement request = document.getRootXmlElement();

      Destination replyTo = message.getJMSReplyTo();
      String topic = ((ActiveMQTopic) message.getJMSDestination()).getTopicName();
      String primaryTopic = topic.substring(0, topic.length() - ".QUERY".length());
      MessageProducer producer = session.createProducer(null);
      BytesMessage reply = session.createBytesMessage();

      if (request instanceof XMLcatalogQuery) {
        XMLcatalogQuery query = (XMLcatalogQuery) request;
        String answer = search(query).toXML();
        if (replyTo != null) {
          reply.writeBytes(answer.getBytes());
        } else {
          // the one-shot query: its reply goes on the DATA topic, marked for the client's selector
          reply.writeUTF(answer);
          reply.setStringProperty("AccessId", query.getId());
          reply.setStringProperty("PID", query.getClientId());
          reply.setStringProperty("Host", query.getSourceId());
          replyTo = new ActiveMQTopic(primaryTopic + ".DATA");
        }
      } else if (request instanceof XMLproductRequest && replyTo != null) {
        reply.writeBytes(product((XMLproductRequest) request).getBytes());
      } else {
        System.out.println("CatalogServer: no answer to " + request.getTag());
        producer.close();
        return;
      }
      producer.send(replyTo, reply);
      producer.close();
    } catch (Exception e) {
      System.out.println("CatalogServer: " + e);
    }
  }//onMessage


  /**************************************************************************************
  ** Returns the entries that meet every criterion of the query, at most maximumHits.
  ***************************************************************************************/
  XMLcatalogEntryList search(XMLcatalogQuery query) {
    XMLcatalogEntryList list = new XMLcatalogEntryList();
    list.setId(query.getId());
    if (query.getClientId() != null)
      list.setAttribute("clientId", query.getClientId());
    if (query.getSourceId() != null)
      list.setAttribute("sourceId", query.getSourceId());
    XMLElement hits = query.getChild("maximumHits");
    int maximumHits = (hits == null) ? Integer.MAX_VALUE : Integer.parseInt(hits.getText().trim());

    for (int i = 0; i < catalog.numberOfEntries() && list.numberOfEntries() < maximumHits; i++) {
      XMLcatalogEntry entry = catalog.getEntry(i);
      if (keywordMatch(query.getChild("keyword"), entry)
          && timeMatch(query, entry)
          && mbrMatch((XMLmbr) query.getChild("mbr"), entry.getMbr())) {
        list.addChild(entry);
      }
    }
    return list;
  }//search

  private static boolean keywordMatch(XMLElement keyword, XMLcatalogEntry entry) {
    if (keyword == null) {
      return true;
    }
    Vector keywords = entry.getChildren("keyword");
    for (int i = 0; i < keywords.size(); i++) {
      XMLElement k = (XMLElement) keywords.elementAt(i);
      if (k.getAttribute("name").equals(keyword.getAttribute("name"))
          && k.getAttribute("value").equals(keyword.getAttribute("value"))) {
        return true;
      }
    }
    return false;
  }//keywordMatch

  /* START..END ranges overlap; a bound that is not given is open */
  private static boolean timeMatch(XMLcatalogQuery query, XMLcatalogEntry entry) {
    Date queryStart = time(query, "START");
    Date queryEnd = time(query, "END");
    Date entryStart = time(entry, "START");
    Date entryEnd = time(entry, "END");
    return (queryStart == null || entryEnd == null || !entryEnd.before(queryStart))
        && (queryEnd == null || entryStart == null || !entryStart.after(queryEnd));
  }//timeMatch

  private static Date time(XMLElement element, String name) {
    Vector times = element.getChildren("time");
    for (int i = 0; i < times.size(); i++) {
      XMLtime t = (XMLtime) times.elementAt(i);
      if (name.equals(t.getName())) {
        return t.getDate();
      }
    }
    return null;
  }//time

  /* the rectangles intersect: x is the longitude and y the latitude */
  private static boolean mbrMatch(XMLmbr query, XMLmbr entry) {
    if (query == null) {
      return true;
    }
    return query.getUpperLeft().getLon() <= entry.getLowerRight().getLon()
        && entry.getUpperLeft().getLon() <= query.getLowerRight().getLon()
        && query.getLowerRight().getLat() <= entry.getUpperLeft().getLat()
        && entry.getLowerRight().getLat() <= query.getUpperLeft().getLat();
  }//mbrMatch


  /**************************************************************************************
  ** Returns the entry whose id is the access id, or an entry list with an error.
  ***************************************************************************************/
  String product(XMLproductRequest request) {
    String accessId = request.getChild("accessId").getText();
    for (int i = 0; i < catalog.numberOfEntries(); i++) {
      if (catalog.getEntry(i).getId().equals(accessId)) {
        return catalog.getEntry(i).toXML();
      }
    }
    XMLcatalogEntryList list = new XMLcatalogEntryList();
    list.setId(request.getId());
    XMLerror error = new XMLerror();
    error.setId("1");
    error.setText("No catalog entry has the access id " + accessId);
    list.addChild(error);
    return list.toXML();
  }//product

}//CatalogServer
