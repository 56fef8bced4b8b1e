package comm.OBIXServer;

import java.net.Socket;

/**
 * Client for the stream protocol. Headers come from StreamMessage, and names placed in them must
 * not contain ',' or '#'.
 */
public class OBIXClient 
{
	protected StreamConnection connection = null;
	private String publisher = null;
	protected String hostname;
	protected int port;
	
	public OBIXClient(String host, int port, String pub)
	{
		publisher = pub;
		hostname = host;
		setPort(port);
		
                // An illegal publisher ends the process instead of throwing. A null publisher
                // throws NullPointerException inside CheckString.
                if (!CheckString(publisher))
            	{
            		System.out.println(
                            "StreamDataHandler constructor : illegal publisher : " 
                            + publisher);
            		System.exit(0);
            	}
            	
        }
	
        // attempt to connect to the server. This does NOT handle failure!!!
        public synchronized void connect() throws Exception
        {
            // Connecting twice does nothing. Disconnect first to reach another host or port.
            if (connection != null)
                return; // already connected

            Socket s = new Socket(hostname, getPort());
            // Disables Nagle's algorithm so short header-only messages go out without delay.
            s.setTcpNoDelay(true);
            connection = new StreamConnection(s);

            if (connection == null)
            {
                String msg = "Socket not connected!!";
                throw new Exception(msg);
            }
            
            System.out.println("OBIXClient: connect(): \n  Open Connection: \n    Remote IP: " +
		"Name: " + connection.getName() + "\n               " +
		"Addr: " + connection.getAddress() + "\n               " +
		"Port: " + connection.getPort() + "\n    Local  IP: " +
		"Name: " + connection.getLocalName() + "\n               " +
		"Addr: " + connection.getLocalAddress() + "\n               " +
		"Port: " + connection.getLocalPort());
        }

        // close the connection to the server
        public synchronized void disconnect()
        {
            if (connection != null)
            {
		System.out.println("OBIXClient: disconnect(): \n  Close Connection: \n    Remote IP: " +
			"Name: " + connection.getName() + "\n               " +
			"Addr: " + connection.getAddress() + "\n               " +
			"Port: " + connection.getPort() + "\n    Local  IP: " +
			"Name: " + connection.getLocalName() + "\n               " +
			"Addr: " + connection.getLocalAddress() + "\n               " +
			"Port: " + connection.getLocalPort());
                connection.close();
                connection = null;
            }
        }
        
        // check "s" for bad Stream comm strings (namely '#' or ',')
    	static boolean CheckString(String s)
    	{
    		boolean ok = true;
    		if (s.indexOf(",") >= 0 || s.indexOf("#") >= 0)
    		{
    			ok = false;
    		}
    		
    		return ok;
    	}

	// subscribe to a specific data type from a specific host
	public final void subscribe(String datatype, String host) throws Exception
	{
		if (!CheckString(datatype))
        	{
        		throw new Exception("bad data type");
        	}
		
		// subscribe does not have a body, so length=0
		String hdr = StreamMessage.CreateHeader
			(0, "subscribe", datatype, host, publisher);
		// connect() must have succeeded first, because connection is null before that.
		connection.write(hdr);
	}
	
	// cancel a subscribe
	public final void cancel(String datatype, String host) throws Exception
	{
		String hdr = StreamMessage.CreateHeader
			(0, "cancel", datatype, host, publisher);
		connection.write(hdr);
	}
	
	// publish data of type 'datatype'
	public final void publish(String datatype, byte[] payload) throws Exception
	{		
		String hdr = StreamMessage.CreateHeader
			(payload.length, "publish", datatype, publisher, null);
		
		String fullMsg = hdr.concat(new String(payload, "ISO-8859-1"));
		
		connection.write(fullMsg);
	}
	
	// publish string data of type 'datatype'
	public final void publish(String datatype, String str) throws Exception
	{		
		String hdr = StreamMessage.CreateHeader
			(str.length(), "publish", datatype, publisher, null);
		
		String fullMsg = hdr.concat(str);
		
		connection.write(fullMsg);
	}
        
	// receive data, skipping everything that is not a published message
	public final byte[] receive() throws Exception
	{
		// The body is read even for non-publish types, so the next header starts at the right
		// place. Messages with zero length are skipped, and the loop returns only on a publish
		// message with a body.
		while (true)
    		{
    			String hdr = connection.getStreamHeader();
    			
    			int dataLen = StreamMessage.getDataLength(hdr);
    			
    			if (dataLen > 0)
    			{
    				// read the data and see what message type it is
    				String data = connection.getStreamData(dataLen);
    				String msgType = StreamMessage.getMsgType(hdr);
    				
    				if (msgType.equalsIgnoreCase("publish"))
    					return (data.getBytes("ISO-8859-1"));
    			}
    		}
	}
	
	// receive the next message with its header, for passing it on unchanged
	public final byte[] receiveForForwarding() throws Exception
	{
                String hdr = connection.getStreamHeader();

                int dataLen = StreamMessage.getDataLength(hdr);

                // The result is the header, then '#', then the body. With no body it is just the
                // header and '#'.
                String destination = hdr + "#";

                if (dataLen > 0)
                {
                    String data = connection.getStreamData(dataLen);
                    return (destination + data).getBytes("ISO-8859-1");
                }
                else
                    return destination.getBytes("ISO-8859-1");
	}
        
        //get the port for this connection
        public int getPort()
        {
            return port;
        }
        
        //set the port for this connection
        public void setPort(int p)
        {
            port = p;
        }
        
        //return this objects connection
        public StreamConnection getConnection()
        {
            // Read under the same lock as connect and disconnect, so a caller sees their latest
            // assignment.
            synchronized (this)
            {
                return connection;
            }
        }
        
        //set the connection for this object
        public void setConnection(StreamConnection c)
        {
            synchronized (this)
            {
                connection = c;
            }
        }
}
