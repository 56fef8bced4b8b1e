/*
 * Sends and receives length-prefixed messages over TCP sockets. write() sends the body length as
 * decimal text and a newline, then the body bytes. Both read() methods parse that length with
 * getMessageSize() and then pull exactly that many bytes with readBody(). The connect() overloads
 * open a socket with Nagle's delay off and an optional read timeout, so small frames go out at
 * once.
 */
package comm.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketInterface {
    private static final int    HEADER_LIMIT = 20;
    private static final char   TERMINATOR_C = '\n';
    private static final String TERMINATOR_S = String.valueOf(TERMINATOR_C);
    private static final String LOCAL_HOST_NAME = "localhost";
    private static final int    READ_CHUNK_SIZE = 8192;

    /**
     * With no host given, the connection is made to localhost, and -1 means no read timeout is
     * set.
     */
    public static Socket connect(int port) throws Exception
      {return connect(LOCAL_HOST_NAME, port, -1);}

    public static Socket connect(int port, int timeout) throws Exception
      {return connect(LOCAL_HOST_NAME, port, timeout);}

    public static Socket connect(String host, int port) throws Exception
      {return connect(host, port, -1);}

    public static Socket connect(String host, int port, int timeout) throws Exception
    {
        Socket sock;

        try {
            sock = new Socket(host, port);
            sock.setTcpNoDelay(true);
            // A timeout of zero or below leaves the socket's default blocking reads in place.
            if (timeout > 0) sock.setSoTimeout(timeout);
            return sock;
        } catch (Exception e) {
            throw e;
        }
    }

    /* Reads the decimal message size, terminated by a newline; 0 if no terminator within the header limit, EOFException at the end of the stream. */
    private static int getMessageSize(InputStream stream) throws Exception
    {
        StringBuffer msgSizeBuf = new StringBuffer();
        int byteCount = 0;
        boolean done = false;
        byte b;

        try {
            do {
                int i = stream.read();
                if (i == -1) throw new EOFException("End of stream while reading the message size");
                b = (byte)i;
                if (b != TERMINATOR_C) {
                    msgSizeBuf.append((char)b);
                } else {
                    done = true;
                }
            } while (!done && ++byteCount <= HEADER_LIMIT);

            // Once twenty characters have been counted without the newline, the result is 0, which
            // callers treat as no message; a newline arriving as the twenty-first byte also gives
            // 0.
            if (byteCount >= HEADER_LIMIT) return 0;

            // An empty line or non-digit text makes parseInt throw NumberFormatException to the
            // caller.
            return Integer.parseInt(msgSizeBuf.toString());

        } catch (Exception e) {
            throw e;
        }
    }

    /* Reads a message body of the given size, growing the buffer only as data arrives. */
    private static byte[] readBody(InputStream stream, int msgSize) throws IOException
    {
        if (msgSize < 0) throw new IOException("Invalid message size <"+msgSize+">");

        // The buffer and chunk are capped at 8192 bytes, so a large declared size costs memory
        // only as bytes really arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(msgSize, READ_CHUNK_SIZE));
        byte[] chunk = new byte[Math.min(msgSize, READ_CHUNK_SIZE)];
        int remaining = msgSize;

        while (remaining > 0) {
            // A read may return fewer bytes than asked; the loop keeps going until all are in. For
            // example, 20000 bytes take at least three reads of at most 8192.
            int n = stream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) throw new EOFException("End of stream with "+remaining+" of "+msgSize+" bytes unread");
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public static byte[] read(Socket sock) throws Exception
    {
        byte[] buf = null;
        InputStream stream;
        int msgSize;

        try {
            stream = sock.getInputStream();

            // A size of 0 returns null, not an empty array, so a zero-length message written by
            // write() reads back as null.
            if ((msgSize = getMessageSize(stream)) == 0) return buf;

            buf = readBody(stream, msgSize);
            return buf;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Same framing as the socket form, for a caller that already holds the stream.
     */
    public static byte[] read(BufferedInputStream stream) throws Exception
    {
        byte[] buf = null;
        int msgSize;

        try {
            if ((msgSize = getMessageSize(stream)) == 0) return buf;

            buf = readBody(stream, msgSize);
            return buf;

        } catch (Exception e) {
            throw e;
        }
    }

    public static int write(Socket sock, byte[] buf) throws Exception
    {
        OutputStream stream;
        byte[] msgSize;
        int i;

        try {
            // For a 5-byte buffer this yields the text "5\n", encoded with the platform default
            // charset.
            msgSize = new String(buf.length + TERMINATOR_S).getBytes();
            stream = sock.getOutputStream();

            for (i = 0; i < msgSize.length; i++) {
                stream.write(msgSize[i]);
            }
            // The header is flushed before the body, so both parts reach the socket even if the
            // stream buffers.
            stream.flush();
            for (i = 0; i < buf.length; i++) {
                stream.write(buf[i]);
            }
            stream.flush();

            return buf.length;
        } catch (Exception e) {
            throw e;
        }
    }
}
