/*
 * Keeps one registration alive on a thread that runs in one of two modes, chosen in run() by
 * whether a connection was set before start(). With no connection, it sends a "register" header
 * built from identifier to every entry in server.connections once a second, dropping connections
 * whose write fails. With a connection, it checks every two seconds and removes itself from
 * server.registeredOBIXes once lastRegistration is over 2000 ms old, so setLastReg must keep being
 * called. deregister() sends a matching "deregister" header, and both run() modes lock
 * server.subscriptions.
 */
package comm.OBIXServer;

import java.util.Date;
import java.util.Enumeration;

//**************************************************************************************************

class registeredOBIX extends Thread {

	
	private StreamConnection m_connection = null;
	private Date 			 lastRegistration;
	private String			 identifier;
	private OBIXServer		 server = null;

	//==================================

	registeredOBIX () {

		setConnection(null);
		identifier = new String("Unknown");
		// The epoch date makes a new watcher look expired, so it is removed at its first check
		// unless setLastReg runs first.
		lastRegistration = new Date (0);
	}

	//==================================

	registeredOBIX (OBIXServer s) {

		server = s;
		setConnection(null);
		identifier = new String("Unknown");
		lastRegistration = new Date (0);
	}


	//==================================

	/**
     * This method sends a deregister message to all connections of the server
     */

	void   deregister () {

		String hdr = StreamMessage.CreateHeader(0,"deregister","",identifier,null);


		// Built by the no-argument constructor, the object has no server, so nothing is sent.
		if (server != null) {

			synchronized(this) {

				for (Enumeration en = server.connections.elements() ; en.hasMoreElements() ; ) {

					try {

						((StreamConnection) en.nextElement()).write(hdr);

					} catch (Exception e) {

						System.out.println("registeredOBIX: deregister(): Exception: " + e.getMessage());

					}

				}
			}
		}
	}

	//==================================

	public void run() {

		StreamConnection c = null;

		if (getConnection() != null) {

					
			// wait until we're supposed to fail this registration

			while (true) {

				try {
					sleep(2000);
				} catch (InterruptedException e) {
					System.out.println("registeredOBIX: run(): getConnection() != null: sleep: Exception: " + e.getMessage());
				}

				Date now = new Date();
	
				synchronized (this) {

					// For example, a last registration at 10.000 s checked at 12.500 s gives 2500
					// > 2000, so the entry is removed.
					if ((now.getTime() - lastRegistration.getTime()) > 2000) {

						
    					// we failed to re-register... bye!
		
						synchronized(server.subscriptions) {

							server.registeredOBIXes.removeElement(this);
						}


						return;
					}
				}
			}

		} else {			

			String header = StreamMessage.CreateHeader(0,"register","",identifier,null);

			// do it until we get killed

			while (true) {

				synchronized(server.subscriptions) {

					for (Enumeration en = server.connections.elements() ; en.hasMoreElements() ; ) {

						try {

							(c = (StreamConnection) en.nextElement()).write(header);

						} catch (Exception e) {

							// c was assigned just before the write, so this is the connection that
							// failed.
							server.connections.removeElement(c);
						}
					}
				}

				try {
					sleep(1000);
				} catch (InterruptedException e) {
					System.out.println("registeredOBIX: run(): getConnection() == null: sleep: Exception: " + e.getMessage());
				}
			}
		}
	}

	//=================================

	public Date getLastReg() {

		return lastRegistration;
	}

	void   setLastReg(Date d) {

		lastRegistration = d;
	}

	//==================================

	void   setIdentifier(String str) {

		identifier = str;
	}

	//==================================

	String getIdentifier() {

		return identifier;
	}

	//==================================

	StreamConnection getConnection() {

		return m_connection;
	}

	//==================================

	void   setConnection(StreamConnection c) {

		m_connection = c;
	}


}
