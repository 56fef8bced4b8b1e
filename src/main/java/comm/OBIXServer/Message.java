/*
 * Holds a byte count and the time it was recorded; a new instance is stamped with the current time
 * and zero bytes.
 */
package comm.OBIXServer;

import java.util.Date;

public class Message
{
	private int bytes;
	private Date time;
	
	void setBytes(int b)
	{
		bytes = b;
	}
	
	int getBytes()
	{
		return bytes;
	}
	
	void settime(Date d)
	{
		time = d;
	}
	
	Date gettime()
	{
		return time;
	}
	
	Message()
	{
		Date d = new Date();
		settime(d);
		setBytes(0);
	}
}
