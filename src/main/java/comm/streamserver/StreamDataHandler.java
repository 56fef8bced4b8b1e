package comm.streamserver;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The StreamDataHandler enables publishing and subscription messages.
 * Data is broadcast using a socket connection.
 */
public class StreamDataHandler {

  private Socket sock;
  private StreamConnection connection;
  private String dataType;
  private String publisher;
  private StreamHeader receivedHeader;

  private static final String[] invalidGlyphs =
    { StreamServerParams.HEADER_TERM,
      StreamServerParams.HEADER_DELIM,
      StreamServerParams.TYPE_DELIM,
      StreamServerParams.NULL_PARAM,
      StreamServerParams.SPACE };


  /**************************************************************************************
  ** Connects to the stream server at the given host and port. The data type and the
  ** publisher are empty.
  ***************************************************************************************/
  public StreamDataHandler(String host, int port) throws Exception {
    dataHandler(host, port, null, null);
  }//StreamDataHandler


  /**************************************************************************************
  ** Defines a publish/subscribe data type.  This constructor assumes the stream server
  ** resides on the same host and bound to the default port.
  ***************************************************************************************/
  public StreamDataHandler(String dataType, String publisher) throws Exception {
    dataHandler(InetAddress.getLocalHost().getHostName(), StreamServerParams.DEFAULT_PORT, dataType, publisher);
  }//StreamDataHandler


  /**************************************************************************************
  ** Defines a publish/subscribe data type assuming the stream server is running
  ** on the default port.
  ***************************************************************************************/
  public StreamDataHandler(String host, String dataType, String publisher) throws Exception {
    dataHandler(host, StreamServerParams.DEFAULT_PORT, dataType, publisher);
  }//StreamDataHandler


  /**************************************************************************************
  ** Defines a publish/subscribe data type assuming the stream server is running on the
  ** same host.
  ***************************************************************************************/
  public StreamDataHandler(int port, String dataType, String publisher) throws Exception {
    dataHandler(InetAddress.getLocalHost().getHostName(), port, dataType, publisher);
  }//StreamDataHandler


  /**************************************************************************************
  ** Constructor for the StreamDataHandler.
  **
  **   @param dataType    - type of data presented by this source.
  **                        Note that tokens will be delimited by the type separator (':').
  **                        An example is "FTS:temp:". 
  **   @param publisher   - identification of the publisher
  ***************************************************************************************/
  public StreamDataHandler(String host, int port, String dataType, String publisher) throws Exception {
    dataHandler(host, port, dataType, publisher);
  }//StreamDataHandler


  /**************************************************************************************
  ** Connects to the stream server and stores the data type and publisher.
  **
  **   @param dataType    - type of data presented by this source.
  **                        Note that tokens will be delimited by the type separator (':').
  **                        An example is "FTS:temp:". 
  **   @param publisher   - identification of the publisher
  ***************************************************************************************/
  private void dataHandler(String host, int port, String dataType, String publisher) throws Exception {

    // connect a socket to the server
    sock = new Socket(host, port);

    // disable the Nagle algorithm if possible
    try {
      sock.setTcpNoDelay(true);
    } catch (Exception nde) {
    }

    // open a stream connection over the socket
    connection = new StreamConnection(sock);

    // save the data type and publisher
    this.dataType  = (dataType == null) ? "" : dataType;
    this.publisher = (publisher == null) ? "" : publisher;
  }//dataHandler


  /**************************************************************************************
  ** Remove the indicated data type.
  **
  **   @param dataType  - data type to remove
  ***************************************************************************************/
  public void removeDataType(String dataType) throws Exception {

    // validate the data type
    if (!validDataType(dataType)) {
      throw new Exception("<" + dataType + "> contains invalid tokens");
    }

    // break the data type into tokens
    String[] typeArray = getDataTypes();
    if (typeArray.length == 0) {
      return;
    }

    // create the resulting type array less the one to be removed
    ArrayList<String> typeList = new ArrayList<String>();
    for (int i = 0; i < typeArray.length; i++) {
      if (!typeArray[i].equals(dataType)) {
        typeList.add(typeArray[i]);
      }
    }

    // check for everything has been removed
    if (typeList.size() == 0) {
      return;
    }

    // replace the data type
    String[] revisedArray = typeList.toArray(new String[0]);
    String compoundType = compoundType(revisedArray);
    modifyDataType(compoundType);
  }//removeDataType


  /**************************************************************************************
  ** Add the indicated data type.  Types that have already been added are not
  ** added again.
  **
  **   @param dataType  - data type to add
  ***************************************************************************************/
  public void addDataType(String dataType) throws Exception {
    if (dataType == null) {
      throw new Exception("<" + dataType + "> is not valid");
    }
    try {
      addDataType(new String[] { dataType } );
    } catch (Exception e) {
      throw e;
    }
  }//addDataType


  /**************************************************************************************
  ** Add the indicated data types.  Types that have already been added are not
  ** added again.
  **
  **   @param dataType  - data types to add
  ***************************************************************************************/
  public void addDataType(String[] dataType) throws Exception {

    // validate the data type
    if (!validDataType(dataType)) {
      String compoundType = compoundType(dataType);
      throw new Exception("<" + compoundType + "> contains invalid tokens");
    }

    // replace the data type
    String compoundType  = "";
    String currentType[] = getDataTypes();

    if (currentType.length != 0) {
      compoundType = compoundType + this.dataType;
      for (int i = 0; i < dataType.length; i++) {
        if (countDataType(dataType[i], currentType) == 0) {
          compoundType = compoundType + ":";
          compoundType = compoundType + dataType[i];
        }
      }
    } else {
      compoundType = compoundType(dataType);
    }

    modifyDataType(compoundType);
  }//addDataType


  /**************************************************************************************
  ** Replaces the data type.
  **
  **   @param dataType   - data type (ie: "FTS")
  ***************************************************************************************/
  public void setDataType(String dataType) throws Exception {
    try {
      setDataType(new String[] { dataType } );
    } catch (Exception e) {
      throw e;
    }
  }//setDataType


  /**************************************************************************************
  ** Replaces the data type.
  **
  **   @param dataType   - array of data types (ie: "FTS", "QL", ...)
  ***************************************************************************************/
  public void setDataType(String[] dataType) throws Exception {

    // convert the type array into a single type string
    String compoundType = compoundType(dataType);

    // validate the data type
    if (!validDataType(dataType)) {
      throw new Exception("<" + compoundType + "> contains invalid tokens");
    }

    // replace the data type
    modifyDataType(compoundType); 
  }//setDataType


  /**************************************************************************************
  ** Obtain the compound data type assigned to this particular DataHandler instance.
  ***************************************************************************************/
  public String getDataType() {
    return this.dataType;
  }//getDataType


  /**************************************************************************************
  ** Obtain the data types assigned to this DataHandler.
  ***************************************************************************************/
  public String[] getDataTypes() {
    StringTokenizer st = new StringTokenizer(dataType, StreamServerParams.TYPE_DELIM);
    int idx = 0;
    String[] dataTypes = new String[st.countTokens()];
    while (st.hasMoreTokens()) {
      dataTypes[idx++] = st.nextToken();
    }
    return dataTypes;
  }//getDataTypes


  /**************************************************************************************
  ** Returns the received data type.
  ***************************************************************************************/
  public String getReceivedDataType() {
    return receivedHeader.getDataType();
  }//getReceivedDataType


  /**************************************************************************************
  ** Set the current publisher.
  **
  **   @param publisher   - publisher
  ***************************************************************************************/
  public void setPublisher(String publisher) throws Exception {
    modifyPublisher(publisher);
  }//setPublisher


  /**************************************************************************************
  ** Return the publisher.
  ***************************************************************************************/
  public String getPublisher() {
    return this.publisher;
  }//getPublisher


  /**************************************************************************************
  ** Returns the publisher of the received data packet.
  ***************************************************************************************/
  public String getReceivedPublisher() {
    return receivedHeader.getPublisher();
  }//getReceivedPublisher


  /**************************************************************************************
  ** Close the stream (socket).
  ***************************************************************************************/
  public final void close() {
    try {
      sock.close();
    } catch (Exception e) {
      System.err.println("Socket close exception: " + e);
    }
  }//close


  /**************************************************************************************
  ** Subscribe to the current data type.
  ***************************************************************************************/
  public final void subscribe() throws Exception {
    try {
      subscriptionHandler(StreamServerParams.SUBSCRIBE, publisher);
    } catch (Exception e) {
      throw e;
    }
  }//subscribe


  /**************************************************************************************
  ** Subscribe to the current data type for this publisher.
  **
  **   @param publisher - indicates targeted publisher ("*" means all)
  ***************************************************************************************/
  public final void subscribe(String publisher) throws Exception {
    try {
      subscriptionHandler(StreamServerParams.SUBSCRIBE, publisher);
    } catch (Exception e) {
      throw e;
    }
  }//subscribe


  /**************************************************************************************
  ** Subscribe to the current data type, replacing any other subscribe alone
  ** subscription for the same data type.
  ***************************************************************************************/
  public final void subscribeAlone() throws Exception {
    try {
      subscriptionHandler(StreamServerParams.SUBSCRIBE_ALONE, publisher);
    } catch (Exception e) {
      throw e;
    }
  }//subscribeAlone


  /**************************************************************************************
  ** Subscribe to the current data type for this publisher, replacing any other
  ** subscribe alone subscription for the same data type.
  **
  **   @param publisher - indicates targeted publisher ("*" means all)
  ***************************************************************************************/
  public final void subscribeAlone(String publisher) throws Exception {
    try {
      subscriptionHandler(StreamServerParams.SUBSCRIBE_ALONE, publisher);
    } catch (Exception e) {
      throw e;
    }
  }//subscribeAlone


  /**************************************************************************************
  ** Subscription handler.
  **
  **   @param request   - indicates type of request
  **   @param publisher - indicates targeted publisher ("*" means all)
  ***************************************************************************************/
  private void subscriptionHandler(String request, String publisher) throws Exception {
    String header = StreamHeader.createHeader(request, dataType, publisher, 0);
    try {
      sendMessage(header.getBytes());
    } catch (Exception e) {
      throw e;
    }
  }//subscriptionHandler


  /**************************************************************************************
  ** Cancel the subscription of this connection.  If a data type was specified
  ** for this stream, it is ignored.
  ***************************************************************************************/
  public final void cancel() throws Exception {
    String header = StreamHeader.createHeader(StreamServerParams.CANCEL, dataType, publisher, 0);
    try {
      sendMessage(header.getBytes());
    } catch (Exception e) {
      throw e;
    }
  }//cancel


  /**************************************************************************************
  ** Publish a byte stream for this stream data type.
  **
  **   @param data  - stream to publish for this DataHandler
  ***************************************************************************************/
  public final void publish(byte[] data) throws Exception {
    try {
      publish(this.publisher, data);
    } catch (Exception e) {
      throw e;
    }
  }//publish


  /**************************************************************************************
  ** Publish a byte stream for this stream data type.
  **
  **   @param publisher   - publisher
  **   @param byteStream  - stream to publish for this DataHandler
  ***************************************************************************************/
  public final void publish(String publisher, byte[] byteStream) throws Exception {
    if (!this.validDataType(this.dataType.split(StreamServerParams.TYPE_DELIM, -1))) {
      throw new Exception("Publisher data type <" + this.dataType + "> contains invalid tokens");
    }
    String header = StreamHeader.createHeader(StreamServerParams.PUBLISH, this.dataType, publisher, byteStream.length);
    try {
      sendMessage(header.getBytes());
      sendMessage(byteStream);
    } catch (Exception e) {
      throw e;
    }
  }//publish


  /**************************************************************************************
  ** Count the number of occurrences of this data type from a type array.
  **
  **   @param dataType   - specific data type to count
  **   @param typeArray  - type array to count through
  ** @return - count of the occurrences
  ***************************************************************************************/
  private final int countDataType(String dataType, String[] typeArray) {
    int occurrences = 0;
    for (int i = 0; i < typeArray.length; i++) {
      if (dataType.equals(typeArray[i])) {
        occurrences++;
      }
    }
    return occurrences;
  }//countDataType


  /**************************************************************************************
  ** Validate the passed in data type.
  ***************************************************************************************/
  private final boolean validDataType(String dataType) {
    return validDataType(new String[] { dataType } );
  }//validDataType


  /**************************************************************************************
  ** Validate the passed in data type stream.
  ***************************************************************************************/
  private final boolean validDataType(String dataType[]) {
    for (int i = 0; i < dataType.length; i++) {
      if (dataType[i].equals("")) {
        return false;
      }
      for (int j = 0; j < invalidGlyphs.length; j++) {
        if (dataType[i].indexOf(invalidGlyphs[j]) >= 0) {
          return false;
        }
      }
    }
    return true;
  }//validDataType


  /**************************************************************************************
  ** Handler to modify the data type.
  **
  **   @param dataType  - data type to modify to
  ***************************************************************************************/
  private final void modifyDataType(String dataType) throws Exception {

    // build the modify request
    String header = StreamHeader.createHeader(StreamServerParams.MODIFY_TYPE, dataType, "?", 0);

    // update the data type locally
    this.dataType = dataType;

    // send the request
    try {
      sendMessage(header.getBytes());
    } catch (Exception e) {
      System.err.println("Sending modify data type: " + e);
      throw e;
    }
  }//modifyDataType


  /**************************************************************************************
  ** Handler to modify the publisher.
  **
  **   @param publisher  - publisher to modify to
  ***************************************************************************************/
  private final void modifyPublisher(String publisher) throws Exception {

    // build the modify request
    String header = StreamHeader.createHeader(StreamServerParams.MODIFY_PUB, "?", publisher, 0);

    // update the publisher locally
    this.publisher = publisher;

    // send the request
    try {
      sendMessage(header.getBytes());
    } catch (Exception e) {
      System.err.println("Sending modify publisher: " + e);
      throw e;
    }
  }//modifyPublisher


  /**************************************************************************************
  ** Return the stream data.
  ***************************************************************************************/
  public final byte[] receive() throws Exception {
    byte[] bytes;
    try {
      String header = connection.getStreamHeader();
      receivedHeader = new StreamHeader(header);
      int size = receivedHeader.getCount();
      bytes = readStreamData(size);
    } catch (Exception e) {
      throw e;
    }
    return bytes;
  }//receive


  /**************************************************************************************
  ** Reads the given number of data bytes from the connection in chunks, so the
  ** buffer grows only as data arrives.
  ***************************************************************************************/
  private byte[] readStreamData(int size) throws Exception {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    byte[] chunk = new byte[Math.min(size, 8192)];
    int remaining = size;
    while (remaining > 0) {
      int len = Math.min(remaining, chunk.length);
      if (len != chunk.length) {
        chunk = new byte[len];
      }
      connection.getStreamData(chunk);
      data.write(chunk, 0, len);
      remaining -= len;
    }
    return data.toByteArray();
  }//readStreamData


  /**************************************************************************************
  ** Function sends the message to the stream connection.  If a socket failure occurs,
  ** an exception is thrown.
  ***************************************************************************************/
  private void sendMessage(byte[] byteStream) throws Exception {
    try {
      connection.writeByteStream(byteStream);
    } catch (Exception e) {
      throw e;
    }
  }//sendMessage


  /**************************************************************************************
  ** Convenience function to convert a string array into a compound string.
  ***************************************************************************************/
  private static String compoundType(String dataType[]) {
    String compoundType = "";
    if (dataType == null || dataType.length <= 0) {
      return compoundType;
    }
    compoundType = dataType[0];
    for (int i = 1; i < dataType.length; i++) {
      if (dataType[i] != null && !dataType[i].equals("")) {
        compoundType = compoundType + ":" + dataType[i];
      }
    }
    return compoundType;
  }//compoundType

}//StreamDataHandler
