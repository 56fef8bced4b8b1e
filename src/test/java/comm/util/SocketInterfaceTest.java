/*
 * Tests the framed socket messages, the TCP server's start and kill, the UDP helper, and URL
 * reachability checks. A frame is a decimal size line followed by that many bytes, as the header
 * cases show. EchoServer is a TCPServer whose per-connection run sends each frame back until read
 * gives null; the first tests use it as their remote end.
 */
package comm.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;

public class SocketInterfaceTest {

  /* sends each framed message back */
  public static class EchoServer extends TCPServer {
    /**
     * The loop ends when read gives null, as it does for a zero size line, or when an exception is
     * thrown, which is swallowed so the connection handler simply returns.
     */
    public void run(Socket s) {
      try {
        byte[] message;
        while ((message = SocketInterface.read(s)) != null) {
          SocketInterface.write(s, message);
        }
      } catch (Exception e) {
      }
    }
  }

  static int freePort() throws Exception {
    ServerSocket s = new ServerSocket(0);
    int p = s.getLocalPort();
    s.close();
    return p;
  }

  @Test
  public void framedMessagesGoThereAndBack() throws Exception {
    int port = freePort();
    new EchoServer().start(port);
    Socket sock = SocketInterface.connect(port, 5000);
    byte[] big = new byte[20000];
    for (int i = 0; i < big.length; i++) {
      big[i] = (byte) i;
    }
    // write reports the payload length, 5, without the size line.
    assertEquals(5, SocketInterface.write(sock, "hello".getBytes()));
    SocketInterface.write(sock, big);
    assertEquals("hello", new String(SocketInterface.read(sock)));
    // The second frame is read through a new buffered stream, so reading the first frame must not
    // have consumed any of the second frame's bytes.
    assertArrayEquals(big, SocketInterface.read(new BufferedInputStream(sock.getInputStream())));
    sock.close();
  }

  static byte[] read(String stream) throws Exception {
    return SocketInterface.read(new BufferedInputStream(new ByteArrayInputStream(stream.getBytes())));
  }

  @Test
  public void sizeHeaderLimits() throws Exception {
    // Only the declared 3 bytes are returned; "def" is left unread.
    assertEquals("abc", new String(read("3\nabcdef")));
    assertNull(read("0\n"));
    // A size line of 21 digits gives null even though its value is 3, so the length of the line is
    // limited, not only the value.
    assertNull(read("000000000000000000003\nabc"));
    // A non-number, a negative size, a size larger than the bytes available, an empty stream and a
    // size line without a newline each throw.
    String[] bad = { "x\nabc", "-3\nabc", "5\nabc", "", "12" };
    for (int i = 0; i < bad.length; i++) {
      try {
        read(bad[i]);
        fail("read <" + bad[i] + ">");
      } catch (Exception expected) {
      }
    }
  }

  @Test
  public void killEndsTheDispatch() throws Exception {
    int port = freePort();
    EchoServer server = new EchoServer();
    // With true the server also keeps a cleanup timer, the field that must stay null when binding
    // fails.
    server.start(port, true);
    Socket sock = SocketInterface.connect(port);
    // Gives the accept loop time to take the connection before kill.
    Thread.sleep(300);
    server.kill();
    // runner is the dispatch thread; kill must end it within 5 s.
    server.runner.join(5000);
    assertFalse(server.runner.isAlive());
    // the connection that was being read is closed too
    sock.setSoTimeout(5000);
    assertEquals(-1, sock.getInputStream().read());
    // The listening socket is closed as well, so a new connect is refused.
    try {
      SocketInterface.connect(port);
      fail("connected after kill");
    } catch (IOException expected) {
    }
    sock.close();
  }

  @Test
  public void aPortInUseStartsNoCleanupTimer() throws Exception {
    ServerSocket used = new ServerSocket(0);
    EchoServer server = new EchoServer();
    try {
      server.start(used.getLocalPort(), true);
      fail("started on a port in use");
    } catch (IOException expected) {
    }
    assertNull(server.timer);
    used.close();
  }

  @Test
  public void udpCommTalksToTheServerAndSendsDatagrams() throws Exception {
    int port = freePort();
    new EchoServer().start(port);
    UDPComm comm = new UDPComm("localhost", port, 5000);
    // open connects to the TCP echo server; tx returns the 4 bytes sent and rx the echoed frame.
    assertTrue(comm.open());
    assertEquals(4, comm.tx("ping".getBytes()));
    assertEquals("ping", new String(comm.rx()));
    assertTrue(comm.close());

    assertTrue(comm.openDatagramSocket());
    // A 5 s timeout makes a lost datagram fail the receive instead of hanging.
    comm.sendSocket.setSoTimeout(5000);
    // another instance keeps its own host and port
    new UDPComm("localhost", freePort(), 5000);
    comm.sendPacket("datagram".getBytes());
    DatagramPacket packet = new DatagramPacket(new byte[100], 100);
    comm.sendSocket.receive(packet);
    assertEquals("datagram", new String(packet.getData(), 0, packet.getLength()));
    try {
      // 70000 bytes exceeds the 65507-byte UDP payload limit of IPv4, so the send must throw
      // rather than return a count.
      comm.sendPacket(new byte[70000]);
      fail("a datagram over the size limit was taken as sent");
    } catch (Exception expected) {
    }
    comm.closeDatagramSocket();
  }

  @Test
  public void urlConnectTestTellsWhatAnswers() throws Exception {
    HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    http.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(200, 2);
        exchange.getResponseBody().write("ok".getBytes());
        exchange.close();
      }
    });
    http.start();
    URL up = new URL("http://localhost:" + http.getAddress().getPort() + "/");
    assertEquals(URLConnectTest.CONN_OK, new URLConnectTest(up, 5000).getStatus());
    http.stop(0);
    URL down = new URL("http://localhost:" + freePort() + "/");
    // After the server has stopped, the same kind of URL on a free port must report CONN_FAILED.
    assertEquals(URLConnectTest.CONN_FAILED, new URLConnectTest(down, 5000).getStatus());
  }

  @Test
  public void urlConnectTestGivesUpOnASilentHost() throws Exception {
    // The socket accepts connections through its backlog but never answers, so the check can end
    // only by its timeout.
    ServerSocket silent = new ServerSocket(0);
    URL url = new URL("http://localhost:" + silent.getLocalPort() + "/");
    // The interrupt flag is set before construction and must still be set afterwards;
    // Thread.interrupted also clears it for the sleep.
    Thread.currentThread().interrupt();
    URLConnectTest test = new URLConnectTest(url, 500);
    assertTrue("the interrupt was lost", Thread.interrupted());
    // Waits three times the 500 ms timeout before reading the status.
    Thread.sleep(1500);
    assertEquals(URLConnectTest.CONN_FAILED, test.getStatus());
    silent.close();
  }
}
