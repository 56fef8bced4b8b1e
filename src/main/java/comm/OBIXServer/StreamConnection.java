/*
 * Wraps one socket as a stream of single-byte characters: headers are read up to a '#', bodies by
 * exact length, and each write is flushed at once. Reads and writes report their character counts
 * to the attached ConnectionDisplay when one is set.
 */
package comm.OBIXServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

public class StreamConnection {
   private BufferedInputStream reader;
   private BufferedOutputStream writer;
   private Socket socket;
   private ConnectionDisplay display = null;

   public StreamConnection(Socket s) throws Exception {
      socket = s;
      reader = new BufferedInputStream(s.getInputStream());
      writer = new BufferedOutputStream(s.getOutputStream());
   }

   public void close() {
      try {
         socket.close();
      } catch (IOException ex) {
        System.out.println("StreamConnection: close(): " + ex.getMessage());
      } // closing
   }

   public void write(String s) throws IOException {
      // ISO-8859-1 maps every character to one byte, so s.length() is also the byte count written.
      writer.write(s.getBytes("ISO-8859-1"), 0, s.length());
      writer.flush();
      if (display != null)
         display.showBytesSent(s.length());
   }

   /**
    * Returns the characters read up to but excluding the '#' delimiter; end of stream before it
    * throws, which ends the connection loop in OBIXServer.
    */
   String getStreamHeader() throws Exception {
      StringBuffer result = new StringBuffer();
      int i;
      while (true) {
         try {
           if ((i = reader.read()) == -1)
             throw new Exception("Socket closed while reading header");
         } catch (InterruptedIOException ex) {
             System.out.println("getStreamHeader():" + ex);
             throw ex;
         }
         if (i == '#')
            break;
         // Casting each byte to char is the ISO-8859-1 mapping that write() reverses.
         result.append((char) i);
      }
      if (display != null)
         display.showBytesReceived(result.length());
      return result.toString();
   }

   /**
    * Reads exactly bytes characters, blocking until all arrive; zero returns at once without
    * touching the display.
    */
   String getStreamData(int bytes) throws Exception {
      if (bytes == 0) return "";
      StringBuffer result = new StringBuffer();
      int i = 0;
      int count = 0;
      while (count < bytes) {
         try {
           if ((i = reader.read()) == -1)
             throw new Exception("Socket closed while reading stream");
           result.append((char) i);
         } catch (InterruptedIOException ex) {
           System.out.println("getStreamData():" + ex);
           throw ex;
         }
         count++;
      }
      if (display != null)
         display.showBytesReceived(result.length());
      return result.toString();
   }

   /**
    * Overloads rather than overrides Object.equals, so it applies only when the argument is typed
    * StreamConnection; two objects match when their peer address and port match.
    */
   public boolean equals(StreamConnection test) {
      return getRemoteAddress().equals(test.getRemoteAddress());
   }

   public void setDisplay(ConnectionDisplay d) {
     display = d;
   }

   public ConnectionDisplay getDisplay() {
     return display;
   }

   public int getPort() {
     return (socket.getPort());
   }

   public int getLocalPort() {
     return (socket.getLocalPort());
   }

   public String getAddress() {
     String result = new String();
     result = socket.getInetAddress().getHostAddress();
     return result;
   }

   public String getLocalAddress() {
     String result = new String();
     result = socket.getLocalAddress().getHostAddress();
     return result;
   }

   public String getLocalName() {
     String result = new String();
     result = socket.getLocalAddress().getHostName();
     return result;
   }

   public String getName() {
     String result = new String();
     result = socket.getInetAddress().getHostName();
     return result;
   }

   public String getRemoteAddress() {
     String result = new String();
     // InetAddress.toString gives "hostname/literal", with the hostname part empty when none was
     // resolved, followed here by ":" and the peer port.
     result = socket.getInetAddress().toString() + ":" + socket.getPort();
     return result;
   }
}
