package comm.messageserver;

import java.net.Socket;
import java.util.StringTokenizer;

/**
 * The aim of a MessageDataHandler is to initiate new connections,
 * allow a client to subscribe alone to a type and
 * handle the data transmission between that client and a Message Server
 */

public abstract class MessageDataHandler {
	private String dataType;
	private String publisher;
	// The data message to be sent to the server
	private String pubMessage;
	// The connection used to communicate with the server
	private MessageConnection conn;
	// A string tokenizer used to tokenize data messages receiving from the server
	private StringTokenizer mst;

	/**
	 * Implement here what has to be done with the data received from the server
	 * Data are received through a string tokenizer
	 */

	public abstract void receive();

	/**
	 * Implement here what has to be done to send data to the server
	 * To send data, the pubMessage should be used
	 */

	public abstract void publish();

	/**
	 * Construct a MessageDataHandler
	 * 
	 * @param: a socket to open a connection to a server
	 * @param: the type of data produced or used by the client
	 * @param: the publisher name, that must always start or end by "*" followed by anything
	 */

	public MessageDataHandler(Socket sock, String type, String pub) {
		// Creates a connection to handle data transmission
		conn = new MessageConnection(sock);
		dataType = type;
		publisher = pub;
	}

	/**
	 * Method to subscribe to a particular type
	 */

	public void subscribe() {
		String s = "subscribe";
		subscriptionHandler(s);
	}

	/**
	 * Method to subscribe alone to a particular type
	 */

	protected void subscribeAlone() {
		String s = "subscribeAlone";
		subscriptionHandler(s);
	}

	/**
	 * Common method to subscribe alone or to a particular type
	 */

	private void subscriptionHandler(String s) {
		String sub = new String(s);
		sub = sub + ",type=";
		sub = sub + dataType;
		sub = sub + ",publisher=";
		sub = sub + publisher;
		sub = sub + "\0";

		// Prepare a byte array to send the command on over the wire
		byte sendData[] = sub.getBytes();

		try {
			conn.getWriter().write(sendData, 0, sendData.length);
			conn.getWriter().flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Method to let the server know that a client doesn't want to subscribe
	 * anymore
	 */

	protected void cancel() {
		String s = new String("cancel,type=");
		s = s + dataType;
		s = s + ",publisher=";
		s = s + publisher;
		s = s + "\0";

		byte sendData[] = s.getBytes();

		try {
			conn.getWriter().write(sendData, 0, sendData.length);
			conn.getWriter().flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Method to start sending a new data message
	 * 
	 * @param: the first data item of the message to be sent
	 */

	protected void firstValue(String s) {
		pubMessage = new String("publish,type=");
		pubMessage = pubMessage + dataType;
		pubMessage = pubMessage + ",publisher=";
		pubMessage = pubMessage + publisher;
		pubMessage = pubMessage + ",asciidata=";
		pubMessage = pubMessage + s;
		pubMessage = pubMessage + " ";
	}

	/**
	 * Method to add a new data item in the current data message
	 * 
	 * @param: a data item to be added
	 */

	protected void nextValue(String s) {
		pubMessage = pubMessage + s;
		pubMessage = pubMessage + " ";
	}

	/**
	 * Method to add the last data item in the current data message and
	 * to send this message
	 * 
	 * @param: the last data item to be added
	 */

	protected void lastValue(String s) {
		pubMessage = pubMessage + s;
		pubMessage = pubMessage + "\0";

		byte sendData[] = pubMessage.getBytes();

		try {
			conn.getWriter().write(sendData, 0, sendData.length);
			conn.getWriter().flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Method to read the first data item of a received message
	 * 
	 * @return : the first data item of a received message
	 */

	protected String firstValue() {
		try {
			mst = new StringTokenizer(conn.readMessage(), " ");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return mst.nextToken();
	}

	/**
	 * Method to read the next data item of a received message
	 * 
	 * @return : the next data item of a received message
	 */

	protected String nextValue() {
		return mst.nextToken();
	}

	/**
	 * Method to get the last data item of a received message
	 * 
	 * @return : the last data item of a received message
	 */

	protected String lastValue() {
		return mst.nextToken();
	}

}
