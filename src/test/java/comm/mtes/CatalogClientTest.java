package comm.mtes;

import static org.junit.Assert.*;

import catalog.CatalogServer;

import java.net.ServerSocket;
import java.util.Date;

import org.apache.activemq.command.ActiveMQBytesMessage;
import org.junit.BeforeClass;
import org.junit.Test;

import xml.XMLDocument;
import xml.XMLaccessId;
import xml.XMLcatalogEntryList;
import xml.XMLcatalogQuery;
import xml.XMLkeyword;
import xml.XMLmaximumHits;
import xml.XMLmbr;
import xml.XMLproductRequest;
import xml.XMLpt;
import xml.XMLtime;

public class CatalogClientTest {

  static CatalogClient client;
  static int brokerPort;

  /* the stand-in catalog server, with its broker on a free loopback port */
  @BeforeClass
  public static void startCatalog() throws Exception {
    if (client != null) {
      return;
    }
    ServerSocket s = new ServerSocket(0);
    brokerPort = s.getLocalPort();
    String url = "tcp://localhost:" + brokerPort;
    s.close();
    System.setProperty("java.naming.provider.url", url);
    final CatalogServer server = new CatalogServer();
    server.start(url);
    Thread streamer = new Thread() {
      public void run() {
        try {
          server.stream(new String[] { "GMTI" });
        } catch (Exception e) {
        }
      }
    };
    streamer.setDaemon(true);
    streamer.start();
    client = new CatalogClient("GMTI");
  }

  static XMLcatalogQuery query() {
    XMLcatalogQuery q = new XMLcatalogQuery();
    q.setId("Query 0");
    q.setClientId("CatalogClientTest");
    q.setSourceId("loopback");
    return q;
  }

  static XMLtime time(String name, long millis) {
    XMLtime t = new XMLtime();
    t.setName(name);
    t.setZone(0);
    t.setDate(new Date(millis));
    return t;
  }

  /* 22 Oct 1997 14:28:00 to 14:28:11 GMT, the window's default times */
  static void setDefaultTimes(XMLcatalogQuery q) {
    q.setTime(time("START", 877530480000L));
    q.setTime(time("END", 877530491000L));
  }

  /* the window's default MBR: 80N 179W to 0N 0W, in radians */
  static void setDefaultMbr(XMLcatalogQuery q) {
    XMLmbr mbr = new XMLmbr();
    XMLpt ul = new XMLpt();
    ul.setXY(-3.1415, 1.3963);
    mbr.setUpperLeft(ul);
    XMLpt lr = new XMLpt();
    lr.setXY(0.0, 0.0);
    mbr.setLowerRight(lr);
    q.setMbr(mbr);
  }

  static String ids(String reply) throws Exception {
    XMLDocument document = new XMLDocument();
    document.parseSAX(reply);
    XMLcatalogEntryList list = (XMLcatalogEntryList) document.getRootXmlElement();
    String ids = "";
    for (int i = 0; i < list.numberOfEntries(); i++) {
      ids = ids + list.getEntry(i).getId() + " ";
    }
    return ids.trim();
  }

  @Test
  public void queryByTimeListsTheEntriesThatOverlap() throws Exception {
    XMLcatalogQuery q = query();
    setDefaultTimes(q);
    String reply = client.query(q);
    assertEquals("E1 E2 E5", ids(reply));
    XMLDocument document = new XMLDocument();
    document.parseSAX(reply);
    XMLcatalogEntryList list = (XMLcatalogEntryList) document.getRootXmlElement();
    assertEquals("Query 0", list.getId());
    assertEquals("CatalogClientTest", list.getClientId());
    assertEquals("loopback", list.getSourceId());
  }

  @Test
  public void everyCriterionFiltersAndMaximumHitsLimits() throws Exception {
    XMLcatalogQuery q = query();
    setDefaultMbr(q);
    assertEquals("E1 E3 E5", ids(client.query(q)));
    setDefaultTimes(q);
    assertEquals("E1 E5", ids(client.query(q)));

    XMLmaximumHits hits = new XMLmaximumHits();
    hits.setValue("1");
    q.setMaximumHits(hits);
    assertEquals("E1", ids(client.query(q)));

    q = query();
    XMLkeyword k = new XMLkeyword();
    k.setName("mission");
    k.setValue("M2");
    q.setKeyword(k);
    assertEquals("E2 E5", ids(client.query(q)));
    k.setValue("none");
    assertEquals("", ids(client.query(q)));
  }

  /* a listener that keeps the last message it is given */
  static class Last implements CatalogNotifyListener {
    String message;
    public synchronized void processMessage(String xmlMessage) {
      message = xmlMessage;
      notifyAll();
    }
    synchronized String await() throws InterruptedException {
      long end = System.currentTimeMillis() + 10000;
      while (message == null && System.currentTimeMillis() < end) {
        wait(end - System.currentTimeMillis());
      }
      return message;
    }
  }

  @Test
  public void oneShotQueryAnswersThroughTheSelector() throws Exception {
    XMLcatalogQuery q = query();
    setDefaultTimes(q);
    Last handler = new Last();
    client.query(q, handler);
    assertEquals("E1 E2 E5", ids(handler.await()));
  }

  @Test
  public void streamingDeliversEntriesUntilStopped() throws Exception {
    CatalogClient streaming = new CatalogClient("GMTI");
    XMLcatalogQuery q = query();
    q.setStreaming(true);
    Last handler = new Last();
    streaming.query(q, handler);
    assertTrue(ids(handler.await()).startsWith("E"));
    streaming.disconnect();
  }

  static XMLproductRequest productRequest(String accessId) {
    XMLproductRequest request = new XMLproductRequest();
    request.setId("Query 0");
    request.setAccessId(new XMLaccessId(accessId));
    return request;
  }

  @Test
  public void productsAreFoundByAccessId() throws Exception {
    assertTrue(client.requestProduct(productRequest("E2")).indexOf("<catalogEntry id=\"E2\">") > 0);

    Last handler = new Last();
    client.requestProduct(productRequest("E4"), handler);
    assertTrue(handler.await().indexOf("<catalogEntry id=\"E4\">") > 0);

    XMLDocument document = new XMLDocument();
    document.parseSAX(client.query(productRequest("E9")));
    XMLcatalogEntryList list = (XMLcatalogEntryList) document.getRootXmlElement();
    assertTrue(list.existsError());
    assertTrue(list.getError().getMessage().indexOf("E9") >= 0);
    assertEquals(0, list.numberOfEntries());
  }

  @Test
  public void hostAndPortNameTheBroker() throws Exception {
    ServerSocket s = new ServerSocket(0);
    int nothingListens = s.getLocalPort();
    s.close();
    try {
      new CatalogClient("localhost", nothingListens, "GMTI");
      fail("connected to another broker than the one named");
    } catch (RuntimeException expected) {
    }
    CatalogClient named = new CatalogClient("localhost", brokerPort, "GMTI");
    XMLcatalogQuery q = query();
    setDefaultTimes(q);
    assertEquals("E1 E2 E5", ids(named.query(q)));
    named.disconnect();
  }

  @Test
  public void aStreamedMessageLongerThanAChunkArrivesWhole() throws Exception {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < 99999; i++) {
      text.append('a');
    }
    String[] tails = { "\u00e9b", "\u0000tail" };
    for (int i = 0; i < tails.length; i++) {
      ActiveMQBytesMessage message = new ActiveMQBytesMessage();
      message.writeBytes((text + tails[i]).getBytes());
      message.reset();
      Last handler = new Last();
      new CatalogMessageListener(handler).onMessage(message);
      assertEquals(text + tails[i].replace("\u0000", ""), handler.message);
    }
  }
}
