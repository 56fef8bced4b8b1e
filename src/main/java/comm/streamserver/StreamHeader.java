/*
 * Builds and parses the text header sent before each stream message: request, data type, publisher
 * and byte count, joined by HEADER_DELIM and ended by HEADER_TERM. createHeader writes it, and the
 * constructor splits a received header back into its four fields. The header passed to the
 * constructor must already lack its terminator, or the count field fails to parse. buildTypeArray
 * splits a compound data type on TYPE_DELIM.
 */
package comm.streamserver;

import java.util.StringTokenizer;

/**
 * Parses and builds the header that precedes each stream message.
 */
public class StreamHeader {

  private String request;
  private String type;
  private String publisher;
  private int    count;


  /**************************************************************************************
  ** Parses a stream server header into the various components.
  ***************************************************************************************/
  public StreamHeader(String header) throws Exception {
    // StringTokenizer skips empty tokens, so adjacent delimiters collapse. A header with fewer
    // than four fields makes nextToken throw, and any tokens after the fourth are ignored.
    StringTokenizer st = new StringTokenizer(header, StreamServerParams.HEADER_DELIM);
    try {
      request   = st.nextToken().trim();
      type      = st.nextToken().trim();
      publisher = st.nextToken().trim();
      count     = Integer.parseInt(st.nextToken().trim());
      // Rejecting a negative count here lets callers size read buffers from getCount without
      // checking it again.
      if (count < 0) {
        throw new Exception("negative count");
      }
    } catch (Exception e) {
      // Every parse failure, whether a missing token, a non-integer count or a negative count,
      // becomes this one exception carrying the raw header.
      throw new Exception("Stream header <" + header + "> is not valid");
    }
  }//StreamHeader


  public String getRequest() {
    return request;
  }//getRequest

  public String getDataType() {
    return type;
  }//getDataType

  public String getPublisher() {
    return publisher;
  }//getPublisher

  public int getCount() {
    return count;
  }//getCount


  /**************************************************************************************
  ** Creates the stream header.
  ***************************************************************************************/
  public static String createHeader(String request, String type, String publisher, int count) {
    // The tokenizer would drop an empty field, so placeholders keep all four tokens;
    // createHeader("publish", "", null, 5) gives "publish,?,*,5#".
    if (type == null || type.equals("")) {
      type = StreamServerParams.NULL_PARAM;
    }
    if (publisher == null || publisher.equals("")) {
      publisher = StreamServerParams.WILD_CARD;
    }
    return request + StreamServerParams.HEADER_DELIM +
           type + StreamServerParams.HEADER_DELIM +
           publisher + StreamServerParams.HEADER_DELIM +
           String.valueOf(count) + StreamServerParams.HEADER_TERM;
  }//createHeader


  /**************************************************************************************
  ** returns the list of data types.
  ***************************************************************************************/
  public static String[] buildTypeArray(String typeString) {
    // For example, "FTS: temp:" yields {"FTS", "temp"}; the trailing delimiter adds no empty
    // entry.
    StringTokenizer st = new StringTokenizer(typeString, StreamServerParams.TYPE_DELIM);
    int idx = 0;
    String typeArray[] = new String[st.countTokens()];
    while (st.hasMoreTokens()) {
      typeArray[idx++] = st.nextToken().trim();
    }
    return typeArray;
  }//buildTypeArray


  /**************************************************************************************
  ** Returns printable header
  ***************************************************************************************/
  public String toString() {
    return "StreamHeader: <" + request + ">" + " <" + type + ">" + " <" +
                      publisher + ">" + " <" + count + ">";
  }//toString

}//StreamHeader
