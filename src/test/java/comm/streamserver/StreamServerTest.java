/*
 * Exercises the stream server in two ways: a real server on a free port with publisher and
 * subscriber handles, and its server-side parts (connection, subscriber, request, header) used
 * directly over loopback sockets. The tests cover delivery and cancellation, data type checks,
 * publisher pattern matching, subscription list changes driven by request headers, and header
 * parsing. Steps that go through the running server are separated by settle, because requests from
 * different connections are handled independently. Headers have the form
 * command,type,publisher,number.
 */
package comm.streamserver;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class StreamServerTest {

  static int port;

  @BeforeClass
  public static void startServer() throws Exception {
    port = freePort();
    new StreamServerHandler().start(port);
  }

  static int freePort() throws Exception {
    ServerSocket s = new ServerSocket(0);
    int p = s.getLocalPort();
    s.close();
    return p;
  }

  /* lets the server take the requests of the other connections first */
  static void settle() throws Exception {
    // A fixed 300 ms wait with no handshake, so on a slow machine the ordering it gives is not
    // guaranteed.
    Thread.sleep(300);
  }

  @Test
  public void subscriberReceivesWhatIsPublishedUntilItCancels() throws Exception {
    // The "*" pattern matches any publisher, so this subscriber gets what "sensor1" publishes on
    // "temp".
    StreamDataHandler subscriber = new StreamDataHandler("localhost", port, "temp", "*");
    StreamDataHandler publisher = new StreamDataHandler("localhost", port, "temp", "sensor1");
    subscriber.subscribe();
    settle();
    publisher.publish("21.5".getBytes());
    assertEquals("21.5", new String(subscriber.receive()));
    // After receive, the handle also reports the data type and publisher name of that message.
    assertEquals("temp", subscriber.getReceivedDataType());
    assertEquals("sensor1", subscriber.getReceivedPublisher());

    subscriber.cancel();
    settle();
    // Published while cancelled: the next receive after resubscribing returns "again", so "lost"
    // never reached the subscriber.
    publisher.publish("lost".getBytes());
    settle();
    subscriber.subscribe();
    settle();
    publisher.publish("again".getBytes());
    assertEquals("again", new String(subscriber.receive()));
    // The publisher's type list becomes "temp:pressure"; the subscriber still matches through
    // "temp" and receives the whole list as the type.
    publisher.addDataType("pressure");
    publisher.publish("both".getBytes());
    assertEquals("both", new String(subscriber.receive()));
    assertEquals("temp:pressure", subscriber.getReceivedDataType());
  }

  @Test
  public void invalidDataTypesAreRefused() throws Exception {
    StreamDataHandler handler = new StreamDataHandler("localhost", port, "temp", "p");
    // A comma, colon, '#', space, a lone '?' and the empty string are each refused; comma and
    // colon serve as header and list separators, and '?' marks an unchanged field in modType and
    // modPub headers.
    String[] bad = { "a,b", "a:b", "a#", "a b", "?", "" };
    for (int i = 0; i < bad.length; i++) {
      try {
        handler.setDataType(bad[i]);
        fail("accepted <" + bad[i] + ">");
      } catch (Exception expected) {
      }
    }
    // Refused values leave the previous type in place.
    assertEquals("temp", handler.getDataType());
    handler.addDataType("pressure");
    // Adding a type already in the list adds nothing, and the list keeps the order in which types
    // were added.
    handler.addDataType("temp");
    assertEquals("temp:pressure", handler.getDataType());
    handler.removeDataType("temp");
    assertEquals("pressure", handler.getDataType());
    handler.close();
    try {
      // Once the handle is closed, changing the type must throw.
      handler.setDataType("wind");
      fail("changed the data type on a closed connection");
    } catch (Exception expected) {
    }
  }

  /* a server side connection of a loopback socket, with its own id */
  static StreamConnection connection(ServerSocket ss) throws Exception {
    // The client socket is left open, so the accepted end stays connected while the test uses it.
    new Socket("localhost", ss.getLocalPort());
    return new StreamConnection(ss.accept());
  }

  @Test
  public void publisherPatternsAndTypesMatch() throws Exception {
    ServerSocket ss = new ServerSocket(0);
    StreamConnection c = connection(ss);
    // A '*' matches any run of characters, including none, so "sensor" matches while "sens" does
    // not. The type matches when any of the message's colon-separated types is one of the
    // subscriber's.
    StreamSubscriber s = new StreamSubscriber(c, "temp", "*sensor*");
    assertTrue(s.match("temp", "bigsensor1"));
    assertTrue(s.match("temp", "sensor"));
    assertFalse(s.match("temp", "sens"));
    assertFalse(s.match("pressure", "bigsensor1"));
    assertTrue(s.match("pressure:temp", "sensor1"));

    s = new StreamSubscriber(c, "a:b", "ab*cd");
    // Types "a:b" and "b:c" share "b"; patterns are anchored at both ends, so an extra trailing
    // "e" or leading "x" breaks the match.
    assertTrue(s.match("b:c", "abxcd"));
    assertFalse(s.match("b:c", "abxcde"));
    assertFalse(s.match("b:c", "xabcd"));
    assertFalse(s.match("c", "abcd"));
    s = new StreamSubscriber(c, "a", "big*");
    assertTrue(s.match("a", "bigsensor"));
    assertFalse(s.match("a", "sensor"));
    s = new StreamSubscriber(c, "a", "*ab");
    // "*ab" on "abab": the star takes the first "ab" and the text ends with "ab"; "abx" does not
    // end with it.
    assertTrue(s.match("a", "abab"));
    assertFalse(s.match("a", "abx"));
    ss.close();
  }

  @Test
  public void aDisposedSubscriberSendsNothingMore() throws Exception {
    ServerSocket ss = new ServerSocket(0);
    Socket client = new Socket("localhost", ss.getLocalPort());
    StreamSubscriber s = new StreamSubscriber(new StreamConnection(ss.accept()), "temp", "*");
    settle();
    s.dispose();
    settle();
    // Sent after dispose; the client must see neither bytes nor end of stream within 500 ms, since
    // a read returning -1 would also reach fail.
    s.sendMessage("temp".getBytes(), "late".getBytes());
    client.setSoTimeout(500);
    try {
      fail("sent after dispose: " + client.getInputStream().read());
    } catch (SocketTimeoutException expected) {
    }
    ss.close();
  }

  static StreamRequest request(StreamConnection c, String header) throws Exception {
    return new StreamRequest(c, header);
  }

  @Test
  public void subscribeAloneReplacesAndCancelRemovesOnlyItsOwn() throws Exception {
    ServerSocket ss = new ServerSocket(0);
    StreamConnection a = connection(ss);
    StreamConnection b = connection(ss);
    StreamConnection c = connection(ss);
    Vector subscriptions = new Vector();

    // Plain subscribe from c, then subAlone from b: a's subAlone entry is removed, c's stays first
    // and b's is appended.
    request(a, "subAlone,temp,*,0").handle(subscriptions);
    request(c, "subscribe,temp,*,0").handle(subscriptions);
    request(b, "subAlone,temp,*,0").handle(subscriptions);
    assertEquals(2, subscriptions.size());
    assertEquals(c.getId(), ((StreamSubscriber) subscriptions.elementAt(0)).getId());
    assertEquals(b.getId(), ((StreamSubscriber) subscriptions.elementAt(1)).getId());

    // A '?' leaves that field as it is, so modType changes only the type and modPub only the
    // pattern of b's subscription.
    request(b, "modType,pressure,?,0").handle(subscriptions);
    request(b, "modPub,?,big*,0").handle(subscriptions);
    StreamSubscriber modified = (StreamSubscriber) subscriptions.elementAt(1);
    assertEquals("pressure", modified.getType());
    assertEquals("big*", modified.getPublisher());

    // c's cancel removes c's entry and leaves b's.
    request(c, "cancel,temp,*,0").handle(subscriptions);
    assertEquals(1, subscriptions.size());
    assertEquals(b.getId(), ((StreamSubscriber) subscriptions.elementAt(0)).getId());
    ss.close();
  }

  @Test
  public void badHeadersAreRefused() {
    // A header needs four fields ending in a non-negative integer: three fields, a non-number and
    // -1 are each refused.
    String[] bad = { "publish,temp,p", "publish,temp,p,x", "publish,temp,p,-1" };
    for (int i = 0; i < bad.length; i++) {
      try {
        new StreamHeader(bad[i]);
        fail("accepted <" + bad[i] + ">");
      } catch (Exception expected) {
      }
    }
  }
}
