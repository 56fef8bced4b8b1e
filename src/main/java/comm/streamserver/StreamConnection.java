package comm.streamserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

/**
 * Whenever a stream connection is made to the StreamServer, a corresponding
 * StreamConnection is created.  This StreamConnection exists for as long
 * as the stream is connected.  There can be more than one StreamConnection
 * per connected stream.  However, the remote port of each will differ.
 * <p>
 * If a client publishes data as well as subscribes to a particular data type,
 * two connections to the server will be made.  For this case, the client will
 * have two sockets open; one that writes publish data and one that
 * receives data from the server to which it subscribes.  A "cancel" is sent
 * by the client to terminate each subscription.
 * <p>
 * The StreamConnection conducts all I/O communication.
 */
public class StreamConnection {

  private BufferedOutputStream writer;
  private BufferedInputStream  reader;
  private int                  id;


  /**************************************************************************************
  ** There's an implied handshake that a data stream is valid: either a successful
  ** connection is made or an exception is issued.
  ***************************************************************************************/
  public StreamConnection(Socket clientSocket) throws Exception {
    id     = clientSocket.getPort();
    try {
      reader = new BufferedInputStream (clientSocket.getInputStream());
      writer = new BufferedOutputStream(clientSocket.getOutputStream());
    } catch (Exception e) {
      throw e;
    }
  }


  /**************************************************************************************
  ** Returns the remote port of the socket.
  ***************************************************************************************/
  public int getId() {
    return id;
  }


  /**************************************************************************************
  ** Closes the input stream
  ***************************************************************************************/
  public void close() throws Exception {
    StreamServerHandler.printDebugMessage("StreamConnection close()");
    try {
      reader.close();
    } catch (Exception e) {
      throw e;
    }
 }//close


  /**************************************************************************************
  ** Writes the byte stream.
  ***************************************************************************************/
  public void writeByteStream(byte[] byteStream) throws Exception {
    try {
      writer.write(byteStream, 0, byteStream.length);
      writer.flush();
    } catch (Exception e) {
      throw e;
    }
  }//writeByteStream


  /**************************************************************************************
  ** Returns the string containing the stream header.  Each header is described by the
  ** StreamHeader class.
  ***************************************************************************************/
  public String getStreamHeader() throws Exception {
    int c;
    byte b[] = new byte[1];
    String header = new String();

    try {
      while (true) {
        if ((c = reader.read()) == -1) {
          throw new Exception("Socket closed while reading header");
        }
        if (c == StreamServerParams.HEADER_TERM_CH) {
          break;
        }
        b[0] = new Integer(c).byteValue();
        header = header + new String(b);
      }//while
    } catch (Exception e) {
      throw e;
    }
    return header;
  }//getStreamHeader


  /**************************************************************************************
  ** Returns the character stream.  The size of the array should match the size
  ** indicated in the stream header.  All bytes must be received before returning.
  ***************************************************************************************/
  public void getStreamData(byte[] byteStream) throws Exception {
    int bytesRead;
    int idx = 0;

    try {
      while (idx < byteStream.length) {
        bytesRead = reader.read(byteStream, idx, byteStream.length - idx);
        if (bytesRead == -1) {
          throw new Exception("Socket closed while reading stream");
        }
        idx += bytesRead;
      }//while
    } catch (Exception e) {
      throw e;
    }
  }//getStreamData

}//StreamConnection
