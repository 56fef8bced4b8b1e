package comm.streamserver;

import java.util.StringTokenizer;

import util.WorkQueue;

/**
 * <b>This class represents a single subscription to a 
 * StreamServer server. Messages for the subscribing client are 
 * queued and written to its connection by a dedicated thread.</b> 
 *
 */
public class StreamSubscriber implements Runnable {
    /**
     * Data type wild card character.
     */
    private final static char WILD_CARD_CH = '*';
    /**
     * Wild card string.
     */
    private final static String WILD_CARD = StreamServerParams.WILD_CARD;

    /**
     * <i>subAlone</i> indicates whether the subscription is 
     * exclusive; not used for matching.
     */
    private boolean subAlone = false;
    /**
     * <i>id</i> is the identifier of the client connection.
     */
    private int id;
    /**
     * <i>type</i> is the colon-separated data descriptor.
     */
    private String type;
    /**
     * <i>types</i> is the colon-separated data descriptor string  
     * as an array of string.
     */
    private String[] types;
    /**
     * <i>publisher</i> is the data source identifier, which may 
     * contain wild cards.
     */
    private String publisher;
    /**
     * Message processing is done flag.
     */
    private volatile boolean done;


    /**
     * Thread responsible for processing write requests.
     */
    private Thread runner;    
    /**
     * Message queue.
     */
    private WorkQueue queue;
    /**
     * <i>connection</i> is the Client connection.
     */
    private StreamConnection connection;

    /**
     * Class constructor. The constructor requires the Client 
     * connection as well as the information desired by the Client 
     * regarding the data. 
     *
     * @param connection StreamConnection connect to subscriber client
     * @param type String named data type(s)
     * @param publisher String named data publisher(s)
     */
    public StreamSubscriber(StreamConnection connection, String type, String publisher) {
	this.connection = connection;
	this.type = type;
	this.types = StreamHeader.buildTypeArray(type);
	this.publisher = publisher;
	/* Initialize unique identifiers. */
	this.id = this.connection.getId();

	this.queue = new WorkQueue();

	done = false;
	// The writer thread starts before the constructor returns, so messages can be queued at once;
	// setSubscribeAlone() may still run after the thread has started.
	runner = new Thread(this);
	runner.start();
    }

    /**
     * <i>setSubscribeAlone()</i> sets whether the subscription 
     * is an exclusive subscription of only the data types and 
     * publisher in the subscription. The flag is not used for 
     * matching.
     *
     * @param subAlone boolean subscribe alone flag
     */
    public void setSubscribeAlone(boolean subAlone) {
	this.subAlone = subAlone;
    }
    /**
     * <i>isSubscribeAlone()</i> returns the subscribe alone flag.
     *
     * @return boolean 
     */
    public boolean isSubscribeAlone() {
	return subAlone;
    }

    /**
     * <i>getId()</i> returns the subscriber identification.
     *
     * @return int
     */
    public int getId() {
	return id;
    }

    /**
     * <i>getType()</i> returns the colon-separated data descriptor.
     *
     * @return String
     */
    public String getType() {
	return type;
    }
    /**
     * <i>getTypes()</i> returns the colon-separated data 
     * descriptor as an array of String.
     *
     * @return String[]
     */
    public String[] getTypes() {
	return types;
    }

    /**
     * <i>getPublisher()</i> returns the data source identifier.
     *
     * @return String
     */
    public String getPublisher() {
	return publisher;
    }

    /**
     * <i>getConnection()</i> returns the client connection 
     * associated with this subscription.
     *
     * @return StreamConnection
     */
    public StreamConnection getConnection() {
	return connection;
    }

    /**
     * <i>modifyDataType()</i> replaces the data type(s) of this 
     * subscription.
     *
     * @param type String data type
     */
    public void modifyDataType(String type) {
	this.type = type;
	this.types = StreamHeader.buildTypeArray(type);
    }
    /**
     * <i>modifyPublisher()</i> replaces the publisher of this 
     * subscription.
     *
     * @param publisher String name of publisher
     */
    public void modifyPublisher(String publisher) {
	this.publisher = publisher;
    }

    /**
     * <i>match()</i> determines if the subscriber would like to 
     * receive data associated with the data type descriptor and 
     * publisher name.
     *
     * @param dataType String data type
     * @param publisherName String name of publisher
     * @return boolean
     */
    public boolean match(String dataType, String publisherName) {
	return matchDataType(dataType) && matchPublisher(publisherName);
    }
    /**
     * <i>matchDataType()</i> determines if the subscriber would 
     * like to receive data associated with the data type 
     * descriptor.
     *
     * @param dataType String colon-separated data type
     * @return boolean
     */
    protected boolean matchDataType(String dataType) {

	int i, j;
	boolean matched;
	String[] dataTypes = StreamHeader.buildTypeArray(dataType);

	matched = false;
	// True when any subscribed type equals any incoming type, e.g. types {"a","b"} against "b:c"
	// gives true. The comparison is plain equals, so no wild card handling applies to types, and
	// an empty array on either side gives false. The break leaves only the inner loop.
	for (i = 0; i < this.types.length; i++) {
	    for (j = 0; j < dataTypes.length; j++) {
		if (this.types[i].equals(dataTypes[j])) {
		    matched = true;
		    break;
		}
	    }
	}

	return matched;

    }
    /**
     * <i>matchPublisher()</i> determines if the subscriber would 
     * like to receive data associated with the publisher name.
     *
     * @param name String publisher name
     * @return boolean
     */
    private boolean matchPublisher(String name) {

	// The publisher must be non-empty, because charAt(0) throws otherwise. startAnchored is 1 when
	// the pattern does not begin with the wild card, so the first token must be a prefix of name.
	// endOpen is 1 when the pattern ends with it, so trailing characters in name are allowed.
	int startAnchored = ((this.publisher.charAt(0))==WILD_CARD_CH ? 0 : 1);
	int endOpen = ((this.publisher.charAt(this.publisher.length()-1))==WILD_CARD_CH ? 1 : 0);

	int found;
	int pos = 0;
	// Every character of WILD_CARD acts as a delimiter, and a run of delimiters yields no empty
	// token.
	StringTokenizer tokenizer = new StringTokenizer(this.publisher,WILD_CARD);
	while (tokenizer.hasMoreTokens()) {
	    String token = tokenizer.nextToken();
	    if (startAnchored == 1) {
		if (name.startsWith(token,pos)) {
		    pos += token.length();
		    startAnchored = 0;
		} else {
		    return false;
		}
	    } else {
		// After the first token, each token is found at its leftmost place after the previous
		// match. For example, "ab*cd" against "abxcd" gives "ab" at 0 (pos 2), then "cd" at 3 (pos
		// 5 = length), so it matches. Without a trailing wild card the last token is found at its
		// rightmost place, so "*ab" matches "abab".
		found = (endOpen == 0 && !tokenizer.hasMoreTokens()) ? name.lastIndexOf(token) : name.indexOf(token,pos);
		if (found < pos) return false;
		pos = found + token.length();
	    }
	}

	// Without a trailing wild card, the last token must end exactly at the end of name, so "ab*cd"
	// fails against "abxcde".
	if (endOpen == 0 && pos != name.length()) return false;
	return true;
    }

    /**
     * <i>sendMessage()</i> adds the data to the processing queue.
     *
     * @param header byte[] message header
     * @param body byte[] message body
     */
    public void sendMessage(byte[] header, byte[] body) {
	// Once the writer thread has ended, new messages are silently dropped.
	if (runner.isAlive()) {
	    queue.addWork(new Message(header,body));
	}
    }

    /**
     * <i>dispose()</i> sets the done flag to exit the data 
     * processing loop.
     */
    public void dispose() {
	// done is read at the top of the loop, and the interrupt ends a getWork() that waits for
	// a message, so the thread exits after the message it is handling.
	done = true;
	runner.interrupt();
    }

    /**
     * <i>run()</i> contains the processing loop for transmitting 
     * data to the subscribing client.
     */
    public void run() {
	Message msg;

	while (!done) {
	    try {
		msg = (Message)queue.getWork();

		// The header is always written before its body. Both pieces go out as two separate writes
		// on the same connection.
		connection.writeByteStream(msg.getHeader());
		connection.writeByteStream(msg.getBody());
	    } catch (InterruptedException e) {
		// dispose() interrupts a getWork() that waits, and done then ends the loop
	    } catch (Exception e) {
		System.err.println("StreamSubscriber: connection write <"+e+">");
	    }
	}

	// Messages still queued when the loop ends are discarded.
	queue.emptyQueue();
    }

    /**
     * The Message object contains the information to be written to the client.
     *
     */
    class Message {
	/**
	 * The <i>header</i> contains the information about the data 
	 * being sent.
	 */
	private byte[] header;
	/**
	 * The <i>body</i> contains the data to be sent to the 
	 * subscriber.
	 */
	private byte[] body;

	/**
	 * Class constructor creates a Message object for 
	 * processing.
	 *
	 * @param header byte[] message header
	 * @param body byte[] message body
	 */
	public Message(byte[] header, byte[] body) {
	    this.header = header;
	    this.body = body;
	}

	/**
	 * <i>getHeader()</i> returns the message header bytes.
	 *
	 * @return byte[]
	 */
	public byte[] getHeader() {
	    return header;
	}
	/**
	 * <i>getBody()</i> returns the message body bytes.
	 *
	 * @return byte[]
	 */
	public byte[] getBody() {
	    return body;
	}
    }

    /**
     * Debugging information.
     *
     * @return String
     */
    public String toString() {
	return "StreamSubscriber: Type <"+type+"> Pub <"+publisher+">";
    }
	    
}
