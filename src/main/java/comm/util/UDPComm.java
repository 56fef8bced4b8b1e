/*
 * Wraps two transports that share one host, port and timeout. open(), tx(), rx(), the buffer size
 * setters and close() use a TCP socket with SocketInterface framing. That socket connects to
 * localhost at the port, whatever the host is. openDatagramSocket() and sendPacket() send UDP
 * datagrams to host and port instead. open() must come before the TCP calls, and
 * openDatagramSocket() before sendPacket(), or the socket fields are still null.
 */
package comm.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class UDPComm {
    /**
     * Defaults used by the no-argument constructor.
     */
    private static String DEFAULT_HOST = "host.example";
    private static int DEFAULT_PORT = 9999;
    private static int READ_TIMEOUT = 60000;

    private int SUCCESS = 1;

    private String host = DEFAULT_HOST;
    private int port = DEFAULT_PORT;
    private int timeout = READ_TIMEOUT;
    protected Socket sock = null;

    DatagramSocket sendSocket;
    DatagramPacket sendPacket;
    byte[] buffer;
    byte[] rxData;

    public UDPComm() throws Exception
    {
        try {
	    init(host, port, timeout);
        } catch (Exception e) {
            throw e;
        }
    }

    public UDPComm(String host, int port) throws Exception
    {
        try {
	    init(host, port, timeout);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The timeout becomes the TCP socket's read timeout in open(), in milliseconds; zero or below
     * sets none.
     */
    public UDPComm(String host, int port, int timeout) throws Exception
    {
        try {
	    init(host, port, timeout);
        } catch (Exception e) {
            throw e;
        }
    }

    private void init(String host, int port, int timeout) throws Exception
    {
	// Each instance keeps its own host, port and timeout.
	this.host = host;
	this.port = port;
	this.timeout = timeout;
    }

    public void showProperties()
    {
        System.out.println("UDPComm: Using properties as follows...");
        System.out.println("       HOST = "+host);
        System.out.println("       PORT = "+port);
        System.out.println("       TIMEOUT = "+timeout);
    }

    public boolean open() throws Exception 
    {
	boolean status = true;

        try {
            // Only port and timeout are passed, so the connection goes to localhost regardless of
            // host.
            sock = SocketInterface.connect(port, timeout);
	} catch (Exception e) {
	    status = false;
	    System.out.println("UDPComm socket initialization exception..."+e);
	    throw e;
	}

	return status;
    }

    public boolean close() throws Exception 
    {
	boolean status = true;

	try {
	    sock.close();
	} catch (Exception e) {
	    status = false;
	    System.out.println("UDPComm socket close exception..."+e);
	    throw e;
	}

	return status;
    }

    /**
     * The size is a hint to the socket; a SocketException is printed and rethrown, so the method
     * either returns true or throws.
     */
    public boolean setTXBufSize(int size) throws SocketException
    {
	boolean status = true;

	try {
	    sock.setSendBufferSize(size);
	} catch (SocketException e) {
	    status = false;
	    System.out.println("WARNING - UDPComm exception setting socket tx buffer size..."+e);
	    throw e;
	}

	return status;
    }

    public boolean setRXBufSize(int size) throws SocketException
    {
	boolean status = true;

	try {
	    sock.setReceiveBufferSize(size);
	} catch (SocketException e) {
	    System.out.println("WARNING - UDpComm exception setting socket rx buffer size..."+e);
	    status = false;
	    throw e;
	}

	return status;
    }

    public int tx(byte[] data) throws Exception 
    {
	int nbytes = 0;

        try {
            nbytes = SocketInterface.write(sock, data);
        } catch (Exception e) {
	    System.out.println("UDPComm socket tx exception..."+e);
            throw e;
        }

        return nbytes;
    }

    /**
     * Returns null when the peer sends a zero length or an oversized size header.
     */
    public byte[] rx() throws Exception 
    {
	byte[] data = null;

        try {
            data = SocketInterface.read(sock);
        } catch (Exception e) {
	    System.out.println("BVDComm socket rx exception..."+e);
            throw e;
        }
        return data;
    }

    public boolean openDatagramSocket() throws Exception 
    {
	boolean status = true;

	try {
	    // Binds the local UDP port to the same number as the destination port; binding fails if
	    // that port is already taken on this machine.
	    sendSocket = new DatagramSocket(port);
	} catch (Exception e) {
	    status = false;
            System.out.println("BVDComm socket initialization exception..."+e);
	    throw e;
	}

	return status;
    }

    public void closeDatagramSocket()
    {
	sendSocket.close();
    }

    public void sendPacket(byte[] buf) throws Exception
    {
	this.buffer = new byte[buf.length];
	// The buffer ends up as the caller's own array; the freshly allocated one is dropped.
	this.buffer = buf;

	try {
	    // The host is looked up on every send, so setHost() takes effect on the next packet.
	    InetAddress receiver = InetAddress.getByName(host);
	    sendPacket = new DatagramPacket(buffer, buffer.length, receiver, port);
	    sendSocket.send(sendPacket);

	    System.out.println("UDPComm: SENDING UDP BUFFER (size = "+buffer.length+" bytes)");
	} catch (Exception e) {
	    System.out.println();
	    System.out.println();
	    System.out.println("UDPComm: EXCEPTION SENDING UDP PACKET..."+e);
	    System.out.println();
	    System.out.println();
	    throw e;
	}

    }

    public int getPort() { return port; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    /**
     * Changing the port after openDatagramSocket() changes only the destination of later packets,
     * not the already-bound local port.
     */
    public void setPort(int port) { this.port = port; }
}
