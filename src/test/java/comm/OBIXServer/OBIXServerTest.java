/*
 * Starts real servers on free ports, connects named clients to them and checks what arrives, with
 * sleeps giving subscriptions time to reach the servers before anything is published. The tests
 * cover relaying between clients, wild cards and repeated subscribes, the raw register message,
 * two servers joined by a comm net, refused names, telling connections apart, registration expiry
 * and BarClass byte counting.
 */
package comm.OBIXServer;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import org.junit.Test;

public class OBIXServerTest {

  /**
   * Port 0 makes the system pick a free port; the socket is closed again so the server can bind
   * that port.
   */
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
    publisher.publish("temp", "caf\u00e9");
    // Decoding as ISO-8859-1 maps each byte to one character, so the assertion holds only if the
    // accented letter arrives as a single byte.
    assertEquals("caf\u00e9", new String(subscriber.receive(), "ISO-8859-1"));

    subscriber.cancel("temp", "sensorA");
    settle(300);
    // Nothing may arrive for this publish; the next receive must return "again", which shows
    // "lost" was dropped after the cancel.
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
    // Two identical subscribes plus one other leave a count of 2, so the repeat is ignored.
    subscriber.subscribe("*", "*");
    subscriber.subscribe("*", "*");
    subscriber.subscribe("temp", "sensorA");
    settle(300);
    assertEquals(2, server.subscriptions.size());

    OBIXClient publisher = client(server, "anyone");
    publisher.publish("pressure", "1013");
    // Reads the header and data straight from the connection, taking the data length from the
    // header, to check the message type as well as the data.
    String header = subscriber.getConnection().getStreamHeader();
    assertEquals("publish", StreamMessage.getMsgType(header));
    assertEquals("1013", subscriber.getConnection().getStreamData(StreamMessage.getDataLength(header)));

    subscriber.cancel("*", "*");
    settle(300);
    // The wild card cancel also removes the temp/sensorA subscription, taking the count from 2 to
    // 0.
    assertEquals(0, server.subscriptions.size());
  }

  @Test
  public void receiveForForwardingKeepsTheHeader() throws Exception {
    OBIXServer server = startServer();
    OBIXClient listener = client(server, "listener");
    // A new client's first message is a register message, returned raw with its comma separated
    // header and closing '#'.
    String register = new String(listener.receiveForForwarding());
    assertTrue(register, register.startsWith("0,register,,"));
    assertTrue(register, register.endsWith("#"));
  }

  @Test
  public void commNetCarriesDataBetweenServers() throws Exception {
    OBIXServer a = startServer();
    OBIXServer b = startServer();
    // The comm net gets the host and port of both servers; the long settle gives it time to
    // connect and carry the subscription from b to a.
    OBIXCommNet net = new OBIXCommNet(new String[] { "localhost", "localhost" }, new int[] { a.getPort(), b.getPort() });
    OBIXClient subscriber = client(b, "clientB");
    OBIXClient publisher = client(a, "sensorA");
    subscriber.subscribe("temp", "sensorA");
    settle(2500);
    publisher.publish("temp", "21.5");
    assertEquals("21.5", new String(subscriber.receive()));
    // Arbitrary bytes must cross both servers unchanged, so they are compared byte by byte instead
    // of as text.
    byte[] binary = { (byte) 0xC3, (byte) 0x28, (byte) 0xFF };
    publisher.publish("temp", binary);
    assertArrayEquals(binary, subscriber.receive());

    subscriber.cancel("temp", "sensorA");
    settle(500);
    // The cancel made on server b must also remove the subscription held on server a.
    assertEquals(0, a.subscriptions.size());

    // a subscriber that leaves is cancelled on the other server, and the comm net stays connected
    subscriber.subscribe("temp", "*");
    settle(500);
    assertEquals(1, a.subscriptions.size());
    // Kept so the test can check that the comm net's connection is the same object after the
    // subscriber leaves.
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
    // A publish delivered twice would make the second receive return "first" again and fail.
    assertEquals("first", new String(readerA.receive()));
    assertEquals("second", new String(readerA.receive()));
    assertEquals("first", new String(readerB.receive()));
    assertEquals("second", new String(readerB.receive()));
  }

  @Test
  public void namesHoldingCommasOrHashesAreRefused() throws Exception {
    // Commas and '#' separate the fields and end the message in the wire form, as in
    // "0,register,,peer1,1#".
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

  /* a connection from the given loopback address and source port */
  static StreamConnection connectFrom(String address, int localPort, OBIXServer server) throws Exception {
    // Binding the local address and port before connecting lets two connections share a source
    // port while coming from different loopback addresses.
    Socket s = new Socket();
    s.bind(new InetSocketAddress(address, localPort));
    s.connect(new InetSocketAddress("127.0.0.1", server.getPort()));
    s.setSoTimeout(5000);
    return new StreamConnection(s);
  }

  @Test
  public void connectionsAreToldApartByAddressAsWellAsPort() throws Exception {
    OBIXServer server = startServer();
    int port = freePort();
    // Both connections use the same source port, so closing peer must drop only the registration
    // that matches both its address and its port.
    StreamConnection peer = connectFrom("127.0.0.2", port, server);
    StreamConnection subscriber = connectFrom("127.0.0.1", port, server);
    peer.write("0,register,,peer1,1#");
    settle(300);
    subscriber.write("0,subscribe,temp,*,1,reader#");
    // the subscribe is passed on to the registered server
    String header = peer.getStreamHeader();
    // Skips up to five other headers before the forwarded subscribe must show up.
    for (int i = 0; !StreamMessage.getMsgType(header).equals("subscribe"); i++) {
      assertTrue("no subscribe among the headers", i < 5);
      header = peer.getStreamHeader();
    }
    // the registered server leaves, and the subscription of the other connection stays
    peer.close();
    settle(500);
    assertEquals(0, server.registeredOBIXes.size());
    assertEquals(1, server.subscriptions.size());
  }

  @Test
  public void aRegistrationThatIsNotRenewedExpires() throws Exception {
    OBIXServer server = startServer();
    StreamConnection peer = connectFrom("127.0.0.1", 0, server);
    peer.write("0,register,,peer1,1#");
    settle(300);
    assertEquals(1, server.registeredOBIXes.size());
    // After about 4.8 seconds without a renewal the registration is expected to be gone.
    settle(4500);
    assertEquals(0, server.registeredOBIXes.size());
  }

  @Test
  public void barCountsTheMessageAfterAnExpiredOne() throws Exception {
    BarClass bar = new BarClass(java.awt.Color.red);
    Message old = new Message();
    old.setBytes(10);
    Message fresh = new Message();
    fresh.setBytes(20);
    bar.addMessage(old);
    bar.addMessage(fresh);
    // The old message is dated at the epoch after both were added, so only the fresh message's 20
    // bytes count, not 30.
    old.settime(new Date(0));
    assertEquals(20, bar.getBytes());
  }
}
