/*
 * Tests one message server, started once for the class on a free port and shared by all tests.
 * Values clients publish and read three values by data type and publisher pattern; helpers build
 * server side connections on a loopback socket to call matching and subscription list handling
 * directly.
 */
package comm.messageserver;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessageServerTest {

  /**
   * Set once in startServer and used by every client the tests open.
   */
  static int port;

  @BeforeClass
  public static void startServer() throws Exception {
    ServerSocket s = new ServerSocket(0);
    port = s.getLocalPort();
    s.close();
    new MessageServerHandler().start(port);
  }

  /* a client that publishes and reads messages of three values */
  static class Values extends MessageDataHandler {
    String[] values = new String[3];
    /**
     * Opens a new socket to the shared server for each client.
     */
    Values(String type, String pub) throws Throwable {
      this(new MessageSocketHandler("localhost", port).socket(), type, pub);
    }
    Values(Socket socket, String type, String pub) {
      super(socket, type, pub);
    }
    /**
     * One message carries three values, written as first, next and last and read back in the same
     * order by receive.
     */
    public void publish() {
      firstValue(values[0]);
      nextValue(values[1]);
      lastValue(values[2]);
    }
    public void receive() {
      values[0] = firstValue();
      values[1] = nextValue();
      values[2] = lastValue();
    }
    String send(String a, String b, String c) {
      values = new String[] { a, b, c };
      publish();
      return a;
    }
    String read() {
      receive();
      return values[0] + " " + values[1] + " " + values[2];
    }
  }

  static void settle() throws Exception {
    Thread.sleep(300);
  }

  @Test
  public void subscriberReceivesTheValuesOfAMatchingPublisher() throws Throwable {
    // The pattern "*sensor*" matches "bigsensor1" but not "other", so the first read must give the
    // publisher's values and not the zeros.
    Values subscriber = new Values("temp", "*sensor*");
    Values publisher = new Values("temp", "bigsensor1");
    Values other = new Values("temp", "other");
    subscriber.subscribe();
    settle();
    other.send("0", "0", "0");
    publisher.send("21.5", "21.7", "22.0");
    assertEquals("21.5 21.7 22.0", subscriber.read());

    subscriber.cancel();
    settle();
    // Sent while cancelled; the read after subscribeAlone must return "4 5 6", showing these
    // values never arrived.
    publisher.send("1", "2", "3");
    settle();
    subscriber.subscribeAlone();
    settle();
    publisher.send("4", "5", "6");
    assertEquals("4 5 6", subscriber.read());
    // a data item may hold ',' and '='
    publisher.send("a=1", "b,c", "d");
    assertEquals("a=1 b,c d", subscriber.read());
  }

  @Test
  public void aClosedConnectionIsReportedToTheClient() throws Throwable {
    Socket socket = new MessageSocketHandler("localhost", port).socket();
    Values client = new Values(socket, "temp", "sensor1");
    // The socket is closed before any call, so subscribe, publish and read each have to throw.
    socket.close();
    try {
      client.subscribe();
      fail("subscribed on a closed connection");
    } catch (RuntimeException expected) {
    }
    try {
      client.send("1", "2", "3");
      fail("published on a closed connection");
    } catch (RuntimeException expected) {
    }
    try {
      client.read();
      fail("read on a closed connection");
    } catch (RuntimeException expected) {
      // A NullPointerException is also a RuntimeException, so this checks that the closed
      // connection is reported and not hit by accident.
      assertFalse(expected instanceof NullPointerException);
    }
  }

  /* a server side connection of a loopback socket, with its own id */
  static MessageConnection connection(ServerSocket ss) throws Exception {
    // The client end is opened only so that accept returns; it is not kept.
    new Socket("localhost", ss.getLocalPort());
    return new MessageConnection(ss.accept());
  }

  static boolean matches(String subscription, String publication) throws Exception {
    ServerSocket ss = new ServerSocket(0);
    MessageConnection c = connection(ss);
    MessageSubscriber s = new MessageSubscriber(c, new MessageRequest(c, subscription));
    boolean match = s.match(new MessageRequest(c, publication));
    ss.close();
    return match;
  }

  @Test
  public void typeAndPublisherPatternsMatch() throws Exception {
    // Types match without regard to case, and '*' stands for any text at the start, the end or
    // both ends of the publisher.
    assertTrue(matches("subscribe,type=temp,publisher=*sensor*", "publish,type=TEMP,publisher=bigsensor1"));
    assertTrue(matches("subscribe,type=temp,publisher=big*", "publish,type=temp,publisher=bigsensor1"));
    assertTrue(matches("subscribe,type=temp,publisher=*1", "publish,type=temp,publisher=bigsensor1"));
    // "sensor12" does not end in "1", so "*1" fails, while "sensor11" matches.
    assertFalse(matches("subscribe,type=temp,publisher=*1", "publish,type=temp,publisher=sensor12"));
    assertTrue(matches("subscribe,type=temp,publisher=*1", "publish,type=temp,publisher=sensor11"));
    assertFalse(matches("subscribe,type=temp,publisher=big*", "publish,type=temp,publisher=sensor"));
    assertFalse(matches("subscribe,type=temp,publisher=*", "publish,type=pressure,publisher=s"));
    // A publication with no publisher matches nothing, and neither does a subscription with none.
    assertFalse(matches("subscribe,type=temp,publisher=*", "publish,type=temp"));
    assertFalse(matches("subscribe,type=temp", "publish,type=temp,publisher=s"));
  }

  @Test
  public void subscribeAloneReplacesAndCancelRemovesOnlyItsOwn() throws Exception {
    ServerSocket ss = new ServerSocket(0);
    MessageConnection a = connection(ss);
    MessageConnection b = connection(ss);
    Vector subscriptions = new Vector();

    new MessageRequest(a, "subscribeAlone,type=temp,publisher=*").handle(subscriptions);
    new MessageRequest(a, "subscribe,type=pressure,publisher=*").handle(subscriptions);
    // b's subscribeAlone on temp replaces a's temp subscription, leaving a's pressure entry at 0
    // and b's temp entry at 1.
    new MessageRequest(b, "subscribeAlone,type=temp,publisher=*").handle(subscriptions);
    assertEquals(2, subscriptions.size());
    assertEquals(b.getId(), ((MessageSubscriber) subscriptions.elementAt(1)).getId());

    // Neither b's cancel nor a's cancel with publisher "x" matches a's pressure subscription, so
    // only the exact cancel removes it.
    new MessageRequest(b, "cancel,type=pressure,publisher=*").handle(subscriptions);
    new MessageRequest(a, "cancel,type=pressure,publisher=x").handle(subscriptions);
    assertEquals(2, subscriptions.size());
    new MessageRequest(a, "cancel,type=pressure,publisher=*").handle(subscriptions);
    assertEquals(1, subscriptions.size());
    ss.close();
  }
}
