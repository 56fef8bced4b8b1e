package comm.messageserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

/**
 * All subscribers must be connected to a Message Server.
 * A Message Connection allows subscribers to read and write streams of bytes, as well as messages.
 */

public class MessageConnection {
	// Used as an Id to identify the connection
	private int      id;
	// Used to read messages
	private BufferedInputStream  sockReader;
	// Used to write messages
	private BufferedOutputStream sockWriter;

	/**
	 * Constructor of a MessageConnection
	 * 
	 * @param: a socket to initiate a Messageserver connection
	 */

	public MessageConnection(Socket sock) {
   		id = sock.getPort();
		try {
			// Initiates a connection
			sockReader = new BufferedInputStream(sock.getInputStream());
			sockWriter = new BufferedOutputStream(sock.getOutputStream());
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Getter to the id of a MessageConnection
	 * 
	 * @return : the Id of a Messageserver connection
	 */

	public int getId() {
		return id;
	}

	/**
	 * Getter to a messageConnection's reader
	 * 
	 * @return : the buffered stream allowing a message to be read
	 */

	public BufferedInputStream getReader() {
		return sockReader;
	}

	/**
	 * Getter to a messageConnection's writer
	 * 
	 * @return : the buffered stream allowing a message to be written
	 */

	public BufferedOutputStream getWriter() {
		return sockWriter;
	}

	/**
	 * Method for a MessageConnection to read a message
	 * 
	 * @return : A string containing what has been read from a connection
	 */

	public String readMessage() throws Exception {
		// The string to return
		String s = new String();
		int i;

		try {
			// While the end of the message isn't reached, add to the string
			while (true) {
				if ((i = sockReader.read()) == -1) throw new Exception();
				if (i == 0) break;
				s = s + (char) i;
			}
		} catch (Exception e) { throw e; }

		return s;
	}
}
