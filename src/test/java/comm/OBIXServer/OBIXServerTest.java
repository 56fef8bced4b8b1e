package comm.OBIXServer;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

public class OBIXServerTest {

  static int freePort() throws Exception {
    ServerSocket s = new ServerSocket(0);
    int p = s.getLocalPort();
    s.close();
    return p;
  }

  static OBIXServer startServer() throws Exception {
    OBIXServer server = new OBIXServer(freePort());
    server.start();
    return server;
  }

  static OBIXClient client(OBIXServer server, String name) throws Exception {
    OBIXClient client = new OBIXClient("localhost", server.getPort(), name);
    client.connect();
    return client;
  }

  /* lets the servers take the requests of the other connections first */
  static void settle(long millis) throws Exception {
    Thread.sleep(millis);
  }

  @Test
  public void serverRelaysPublishedDataToSubscribersUntilCancel() throws Exception {
    OBIXServer server = startServer();
    OBIXClient subscriber = client(server, "clientB");
    OBIXClient publisher = client(server, "sensorA");
    subscriber.subscribe("temp", "sensorA");
    settle(300);
    publisher.publish("temp", "21.5");
    assertEquals("21.5", new String(subscriber.receive()));
    publisher.publish("temp", new byte[] { '2', '2' });
    assertEquals("22", new String(subscriber.receive()));
    // an empty message is skipped by receive
    publisher.publish("temp", "");
    publisher.publish("temp", "after");
    assertEquals("after", new String(subscriber.receive()));

    subscriber.cancel("temp", "sensorA");
    settle(300);
    publisher.publish("temp", "lost");
    settle(300);
    subscriber.subscribe("temp", "*");
    settle(300);
    publisher.publish("temp", "again");
    assertEquals("again", new String(subscriber.receive()));
    subscriber.disconnect();
    publisher.disconnect();
  }

  @Test
  public void wildCardsMatchAndDuplicateSubscribesAreIgnored() throws Exception {
    OBIXServer server = startServer();
    OBIXClient subscriber = client(server, "clientB");
    subscriber.subscribe("*", "*");
    subscriber.subscribe("*", "*");
    subscriber.subscribe("temp", "sensorA");
    settle(300);
    assertEquals(2, server.subscriptions.size());

    OBIXClient publisher = client(server, "anyone");
    publisher.publish("pressure", "1013");
    String header = subscriber.getConnection().getStreamHeader();
    assertEquals("publish", StreamMessage.getMsgType(header));
    assertEquals("1013", subscriber.getConnection().getStreamData(StreamMessage.getDataLength(header)));

    subscriber.cancel("*", "*");
    settle(300);
    assertEquals(0, server.subscriptions.size());
  }

  @Test
  public void receiveForForwardingKeepsTheHeader() throws Exception {
    OBIXServer server = startServer();
    OBIXClient listener = client(server, "listener");
    String register = new String(listener.receiveForForwarding());
    assertTrue(register, register.startsWith("0,register,,"));
    assertTrue(register, register.endsWith("#"));
  }

  @Test
  public void commNetCarriesDataBetweenServers() throws Exception {
    OBIXServer a = startServer();
    OBIXServer b = startServer();
    OBIXCommNet net = new OBIXCommNet(new String[] { "localhost", "localhost" }, new int[] { a.getPort(), b.getPort() });
    OBIXClient subscriber = client(b, "clientB");
    OBIXClient publisher = client(a, "sensorA");
    subscriber.subscribe("temp", "sensorA");
    settle(2500);
    publisher.publish("temp", "21.5");
    assertEquals("21.5", new String(subscriber.receive()));

    subscriber.cancel("temp", "sensorA");
    settle(500);
    assertEquals(0, a.subscriptions.size());

    // a subscriber that leaves is cancelled on the other server, and the comm net stays connected
    subscriber.subscribe("temp", "*");
    settle(500);
    assertEquals(1, a.subscriptions.size());
    StreamConnection link = net.endpoint[1].getConnection();
    subscriber.disconnect();
    settle(1000);
    assertEquals(0, a.subscriptions.size());
    assertSame(link, net.endpoint[1].getConnection());
  }

  @Test
  public void commNetDeliversEachPublishOnceToReadersOnBothServers() throws Exception {
    OBIXServer a = startServer();
    OBIXServer b = startServer();
    new OBIXCommNet(new String[] { "localhost", "localhost" }, new int[] { a.getPort(), b.getPort() });
    OBIXClient readerA = client(a, "readerA");
    OBIXClient readerB = client(b, "readerB");
    OBIXClient publisher = client(a, "sensorA");
    readerA.subscribe("wind", "*");
    readerB.subscribe("wind", "*");
    settle(2500);
    publisher.publish("wind", "first");
    settle(500);
    publisher.publish("wind", "second");
    assertEquals("first", new String(readerA.receive()));
    assertEquals("second", new String(readerA.receive()));
    assertEquals("first", new String(readerB.receive()));
    assertEquals("second", new String(readerB.receive()));
  }

  @Test
  public void namesHoldingCommasOrHashesAreRefused() throws Exception {
    assertFalse(OBIXClient.CheckString("a,b"));
    assertFalse(OBIXClient.CheckString("a#"));
    assertTrue(OBIXClient.CheckString("sensorA"));
    OBIXServer server = startServer();
    OBIXClient client = client(server, "clientB");
    try {
      client.subscribe("te#mp", "sensorA");
      fail("accepted a data type holding '#'");
    } catch (Exception expected) {
    }
  }
}
