/*
 * Parses, matches and routes the messages of the relay protocol. A header is
 * "length,type,dataType,publisher,time", plus ",requestor" for subscribe and cancel, ended by '#';
 * the constructor splits it with nextParamater() and handle() dispatches on the type.
 * Subscriptions are kept in the server's shared subscriptions vector, and publish bodies go to
 * matching subscribers on other connections. New subscribe, cancel, register and deregister
 * headers are forwarded by propogate() to registered servers on other connections, with the shared
 * vectors changed while holding the monitor of server.subscriptions.
 */
package comm.OBIXServer;

import java.util.Date;

public class StreamMessage {
  private StreamConnection connection;
  private String header;
  private String MessageType;
  private String dataPublisher;
  private String requestor = null;
  private String dataType;
  private String m_Time;
  private TimeRange m_TimeRange;
  /**
   * Body length in bytes from the header's first field; only publish reads that many bytes.
   */
  private int count;
  /**
   * Unparsed rest of the header, consumed left to right by nextParamater().
   */
  private String tempParsingBuffer = new String();

  // this is a static method which returns the message type associated with a msg.
  public static String getMsgType(String msg) throws Exception {
    int first = msg.indexOf(",");
    int second = msg.indexOf(",", first+1);
    if (first >= 0 && second >= 0) {
      return msg.substring(first+1 , second);
    }
    else {
      throw new Exception("StreamMessage.getDataType(byte[] msg) : unable to recover dataType from msg");
    }
  }

  // this is a static method which returns the dataLength associated with a msg.
  public static int getDataLength(String msg) throws Exception {
    int first = msg.indexOf(",");
    if (first >= 0) {
      return Integer.parseInt(msg.substring(0 , first));
    }
    else {
      throw new Exception("StreamMessage.getDataLength(String header) : unable to recover dataType from msg");
    }
  }

  // this checks to see if the connections are the same and the requestor,
  // data type, and publisher are the same.
  boolean equals(StreamMessage match) {
    if (connection.equals(match.getConnection()) == false) {
      return false;
    }

    if (getRequestor().equals(match.getRequestor()) == false) {
      return false;
    }

    if (getDataType().equals("*") == false) {
      if (getDataType().equalsIgnoreCase(match.getDataType()) == false) {
        return false;
      }
    }

    if (getPublisher().equals("*") == false) {
      if (getPublisher().equalsIgnoreCase(match.getPublisher()) == false) {
        return false;
      }
    }

    return true;
  }

  /**
   * Called on a stored subscription with a publication's dataType and publisher, so the
   * subscription's "*" fields match anything; a message without requestor, i.e. neither subscribe
   * nor cancel, throws.
   */
  boolean matchRequest(String v_dataType, String v_publisher) throws Exception {
    if (requestor == null) {
      throw new Exception("StreamMessage.matchRequest : this is not a request");
    }

    if (getDataType().equals("*") == false) {
      if (getDataType().equalsIgnoreCase(v_dataType) == false) {
        return false;
      }
    }

    if (getPublisher().equals("*") == false) {
      if (getPublisher().equalsIgnoreCase(v_publisher) == false) {
        return false;
      }
    }

    return true;
  }

  /**
   * Stamps the current time in milliseconds, e.g. (0, "cancel", "temp", "p", "r") gives
   * "0,cancel,temp,p,<millis>,r#"; a null requestor omits the last field, and the trailing '#'
   * must be removed before passing the result to the constructor.
   */
  public final static String CreateHeader(int dataLength, String msgType, String dataType, String publisher, String requestor) {
    String v_dataLength = new String(String.valueOf(dataLength));
    String v_time = new String(String.valueOf(new Date().getTime()));
    String v_msg = v_dataLength + "," + msgType + "," + dataType + "," + publisher + "," + v_time;

    if (requestor != null) {
      v_msg += "," + requestor;
    }

    v_msg += "#";
    return v_msg;
  }

  /**
   * The header comes without its '#'. Example: "12,publish,temp,p,1000" sets count 12, type
   * publish, dataType temp, publisher p and time 1000 and leaves requestor null; a subscribe
   * lacking a sixth field makes nextParamater throw, and a non-numeric first field throws
   * NumberFormatException, which ends the connection in OBIXServer.
   */
  public StreamMessage(StreamConnection connection, String header) throws Exception {
    setConnection(connection);
    setHeader(header);
    tempParsingBuffer = header;

    setCount(Integer.parseInt(nextParamater()));
    setMessageType(nextParamater());
    setDataType(nextParamater());
    setPublisher(nextParamater());
    setTime(nextParamater());

    if (getMessageType().equalsIgnoreCase("subscribe") || getMessageType().equalsIgnoreCase("cancel")) {
      requestor = nextParamater();
    }
  }

  /**
   * Returns the trimmed text before the next comma and drops it and the comma from the buffer; the
   * last field is returned untrimmed, and a call after the buffer is empty throws, so a header
   * with too few fields fails to parse.
   */
  public String nextParamater() throws Exception {
    String result = new String();

    if (tempParsingBuffer.equals("")) {
      throw new Exception("Ran past end of string while parsing.");
    }

    int offset = tempParsingBuffer.indexOf(",");

    if (offset < 0) {
      result = tempParsingBuffer;
      tempParsingBuffer = "";
    } else {
      result = tempParsingBuffer.substring(0, offset).trim();
      tempParsingBuffer = tempParsingBuffer.substring(offset + 1);
    }

    return result;
  }

  // this is called after parsing the header to mimic polymorphism
  void handle(OBIXServer server) throws Exception {
    if (getMessageType().equalsIgnoreCase("subscribe")) {
      subscribe(server);
    }
    else if (getMessageType().equalsIgnoreCase("publish")) {
      publish(server);
    }
    else if (getMessageType().equalsIgnoreCase("cancel")) {
     cancel(server);
    }
    else if (getMessageType().equalsIgnoreCase("register")) {
      registerOBIX(server);
    }
    else if (getMessageType().equalsIgnoreCase("deregister")) {
      deregisterOBIX(server);
    }
  }

  public void subscribe(OBIXServer server) {
    // Returns without propagating when an equal subscription is already stored, so a repeated
    // request causes no further traffic.
    synchronized (server.subscriptions) {
      // is this request received a second time from the same address?
      for (int i = server.subscriptions.size() - 1; i >= 0; i--) {
        if (equals((StreamMessage) server.subscriptions.elementAt(i))) {
          return;
        }
      }

      System.out.println("StreamMessage: subscribe(): \n" +
                         "  Initiate subscription: \n" +
                         "    Requested by:    " + getRequestor() + "\n" +
                         "    Remote IP: Name: " + getConnection().getName() + "\n" +
                         "               Addr: " + getConnection().getAddress() + "\n" +
                         "               Port: " + getConnection().getPort() + "\n" +
                         "    Local  IP: Name: " + getConnection().getLocalName() + "\n" +
                         "               Addr: " + getConnection().getLocalAddress() + "\n" +
                         "               Port: " + getConnection().getLocalPort() + "\n" +
                         "    For data type:   " + getDataType() + "\n" +
                         "    Produced by:     " + getPublisher());

      server.subscriptions.addElement(this);
    }

    //propogate after adding to subscriptions.
    propogate(server);
  }

  /**
   * Handles a server announcing itself under the identifier in the publisher field.
   */
  public void registerOBIX(OBIXServer server) {
    // we want to propogate this right away.
    propogate(server);

    // Relies on the display set in OBIXServer.run(Socket); it shows this message's dataType field.
    getConnection().getDisplay().setPublishing(getDataType());

    synchronized (server.subscriptions) {
      // is this server already registered?
      for (int i = 0; i < server.registeredOBIXes.size(); i++) {
        registeredOBIX curr = (registeredOBIX) server.registeredOBIXes.elementAt(i);
        // A known identifier is only rebound to this connection and its time refreshed; it is not
        // sent the subscriptions again.
        if (curr.getIdentifier().equals(getPublisher())) {
          synchronized (curr) {
            curr.setConnection(getConnection());
            curr.setLastReg(new Date());
            return;
          }
        }
      }

      // Propogate the outstanding subscription from the local OBIXServer
      for (int i = 0; i < server.subscriptions.size(); i++) {
        StreamMessage msg = (StreamMessage) server.subscriptions.elementAt(i);
        msg.propogate(getConnection());
      }

      System.out.println("StreamMessage: registerObix(): \n" +
                         "  Register a new off-board OBIX server: \n" +
                         "    Identifier:      " + getPublisher() + "\n" +
                         "    Remote IP: Name: " + getConnection().getName() + "\n" +
                         "               Addr: " + getConnection().getAddress() + "\n" +
                         "               Port: " + getConnection().getPort() + "\n" +
                         "    Local  IP: Name: " + getConnection().getLocalName() + "\n" +
                         "               Addr: " + getConnection().getLocalAddress() + "\n" +
                         "               Port: " + getConnection().getLocalPort());
      // We haven't registered this Publisher before so register it now.
      registeredOBIX newreg = new registeredOBIX(server);
      newreg.setIdentifier(getPublisher());
      newreg.setConnection(getConnection());
      newreg.setLastReg(new Date());
      server.registeredOBIXes.addElement(newreg);
      newreg.start();
    }
  }

  /**
   * Removes only the first registered entry whose identifier equals the publisher field, then
   * forwards the header even if none matched.
   */
  public void deregisterOBIX(OBIXServer server) {
    System.out.println("StreamMessage: deregisterObix(): \n" +
                       "  Deregister an off-board OBIX server: \n" +
                       "    Identifier:    " + getPublisher() + "\n" +
                       "    Requested by:  " + getRequestor() + "\n" +
                       "    Remote IP: Name: " + getConnection().getName() + "\n" +
                       "               Addr: " + getConnection().getAddress() + "\n" +
                       "               Port: " + getConnection().getPort() + "\n" +
                       "    Local  IP: Name: " + getConnection().getLocalName() + "\n" +
                       "               Addr: " + getConnection().getLocalAddress() + "\n" +
                       "               Port: " + getConnection().getLocalPort());
    synchronized (server.subscriptions) {
      for (int i = 0; i < server.registeredOBIXes.size(); i++) {
        registeredOBIX curr = (registeredOBIX) server.registeredOBIXes.elementAt(i);
        if (curr.getIdentifier().equals(getPublisher())) {
          server.registeredOBIXes.removeElementAt(i);
          break;
        }
      }
    }

    // propogate the deregistration
    propogate(server);
  }

  /**
   * Reads the body before any routing, so the stream is left at the next header even when nothing
   * matches; getCount() bytes are consumed, e.g. 12 for "12,publish,...". Header plus body goes to
   * each matching subscription on another connection, so a connection holding two matching
   * subscriptions receives it twice.
   */
  public void publish(OBIXServer server) throws Exception {
    // Get the data
    String stream = getConnection().getStreamData(getCount());
    getConnection().getDisplay().setPublishing(getDataType());

    //  Send the data message with the full header to everyone but the connection it came in on
    synchronized (server.subscriptions) {
      StreamMessage theMsg = null;
      for (int i = 0; i < server.subscriptions.size(); i++) {
        // find the local subscriptions that match this request.
        theMsg = (StreamMessage) server.subscriptions.elementAt(i);
        // Keeps data from being echoed back to the connection that published it.
        if (theMsg.getConnection().equals(getConnection()))
          continue;
        if (theMsg.matchRequest(getDataType(), getPublisher()) == true) {
          try {
            String result = getHeader() + stream;
            theMsg.getConnection().write(result);
          }
          catch (Exception ex) {
            System.out.println(ex.toString());
            System.out.println("In publish the connection is down?");
          }
        }
      }
    }
  }

  /**
   * Removes every stored subscription equal to this message, walking backward so removals skip
   * nothing, then forwards the cancel even if nothing matched.
   */
  public void cancel(OBIXServer server) {
    synchronized (server.subscriptions) {
      //does this cancel command match a current subscription
      for (int i = server.subscriptions.size() - 1; i >= 0; i--) {
        if (equals((StreamMessage) server.subscriptions.elementAt(i))) {
          System.out.println("StreamMessage: cancel(): \n" +
                             "  Cancel subscription: \n" +
                             "    Requested by:    " + getRequestor() + "\n" +
                             "    Local IP:  Name: " + getConnection().getName() + "\n" +
                             "               Addr: " + getConnection().getAddress() + "\n" +
                             "               Port: " + getConnection().getPort() + "\n" +
                             "    Remote IP: Name: " + getConnection().getLocalName() + "\n" +
                             "               Addr: " + getConnection().getLocalAddress() + "\n" +
                             "               Port: " + getConnection().getLocalPort() + "\n" +
                             "    For data type:   " + getDataType() + "\n" +
                             "    Produced by:     " + getPublisher());

          server.subscriptions.removeElementAt(i);
        }
      }
    }

    // propogate the cancel after removing matching subscriptions
    propogate(server);
  }

  /**
   * Sends only the header with its '#' and no body; write errors are logged, not thrown.
   */
  public void propogate(StreamConnection conn) {
    try {
      conn.write(getHeader());
    } catch (Exception ex) {
      System.out.println("StreamMessage: propogate(StreamConnection): Exception: " + ex.getMessage());
    }
  }

  /**
   * Forwards this header to each registered server except one on the connection the message
   * arrived on, so it is not sent straight back; any exception here exits the whole process.
   */
  public void propogate(OBIXServer server) {
    try {
      synchronized (server.subscriptions) {
        for (int i = 0; i < server.registeredOBIXes.size(); i++) {
          registeredOBIX curr = (registeredOBIX) server.registeredOBIXes.elementAt(i);

          if (!curr.getConnection().equals(getConnection())) {
            propogate(curr.getConnection());
          }
        }
      }
    } catch (Exception ex) {
      System.out.println("StreamMessage: propogate(OBIXServer): Exception: " + ex.getMessage());
      System.exit(0);
    }
  }

  public void setPublisher(String dataPublisher) {
    this.dataPublisher = dataPublisher;
  }

  public String getPublisher() {
    return dataPublisher;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  /**
   * header is stored without the '#' that getStreamHeader strips, so appending it restores the
   * wire form.
   */
  public String getHeader() {
    //put back in the returned character.
    String END_HEADER = new String("#");

    return (header + END_HEADER);
  }

  public void setHeader(String header) {
    this.header = header;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public String getDataType() {
    return dataType;
  }

  public String getRequestor() {
    return requestor;
  }

  public void setRequestor(String requestor) {
    this.requestor = requestor;
  }

  public void setMessageType(String MessageType) {
    this.MessageType = MessageType;
  }

  public String getMessageType() {
    return MessageType;
  }

  public StreamConnection getConnection() {
    return connection;
  }

  public void setConnection(StreamConnection connection) {
    this.connection = connection;
  }
  public void setTime(String Time) {
    this.m_Time = Time;
  }
  public String getTime() {
    return m_Time;
  }
  /**
   * StreamConnection defines no toString, so the first line is Object's default class name and
   * hash.
   */
  public String paramString() {
    String result = new String();

    result += getConnection().toString();
    result += "\n";
    result += "Requestor->" + getRequestor();
    result += "\n";
    result += getHeader();

    return result;
  }
}
