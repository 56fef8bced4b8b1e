package comm.streamserver;

/**
 * Static class defining conventions used by the StreamServer package.  These are
 * shared by the server, stream connections, and clients.
 */
public class StreamServerParams {

  // default port
  public static final int DEFAULT_PORT = 9999;

  // reserved characters
  public  static final char              WILD_CARD_CH = '*';
  public  static final char             HEADER_TERM_CH = '#';
  public  static final String          HEADER_DELIM    = ",";
  public  static final String          TYPE_DELIM      = ":";
  public  static final String    	     NULL_PARAM      = "?";
  public  static final String              SPACE    = " ";
  public  static final String  WILD_CARD      = String.valueOf(WILD_CARD_CH);
  public  static final String HEADER_TERM     = String.valueOf(HEADER_TERM_CH);

  // requests
  public  static final String             CANCEL         = "cancel";
  public  static final String          SUBSCRIBE         = "subscribe";
  public  static final String          SUBSCRIBE_ALONE   = "subAlone";
  public  static final String          PUBLISH           = "publish";
  public  static final String          MODIFY_TYPE       = "modType";
  public  static final String          MODIFY_PUB        = "modPub";

}//StreamServerParams
