package comm.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Timer;

/*
 * TCPServer forms the base for TCP servers, and provides the basic
 * dispatch services.
 */

public class TCPServer implements Cloneable, Runnable {
    /**
     * The runnable thread.
     */
    Thread runner = null;
    /**
     * The data socket.
     */
    Socket data = null;
    /**
     * The main server.
     */
    ServerSocket server = null;
    /**
     * <i>runnableList</i> is the dispatched TCPServer copies, each with its thread.
     */
    Vector runnableList = null;

    /**
     * <i>timer</i> periodically removes finished threads from 
     * the <i>runnableList</i> vector.
     */
    Timer timer = null;

    /**
     * <i>killable</i> indicates dispatched threads should be
     * cleaned up.
     */
    boolean killable = false;

    /**
     * Starts dispatching TCPServer threads.
     *
     * @param port Server port
     * @exception IOException
     */
    public synchronized void start(int port) throws IOException {
        // A second start() call while a runner exists does nothing.
        if (runner == null) {
            server = new ServerSocket(port);
            runner = new Thread(this);
            runner.start();
        }
    }
    /**
     * Starts dispatching TCPServer threads while managing the 
     * <i>runnableList</i> vector.
     *
     * @param port Server port
     * @param killable boolean true if dispatched threads should be
     *         cleaned up.
     * @exception IOException
     */
    public synchronized void start(int port, boolean killable) throws IOException {
        if (runner == null) {
            server = new ServerSocket(port);
            this.killable = killable;
            if (this.killable) {
                // The cleanup runs every 60000 ms (60 s) on the Swing event thread. Its first run
                // comes only after that delay, which is well after runnableList is assigned.
                timer = new Timer(60000,new RunnableListCleanup());
                timer.start();
                runnableList = new Vector<TCPServer>();
            }
            runner = new Thread(this);
            runner.start();
        }
    }

    /**
     * <i>kill()</i> terminates all associated children of the 
     * server, if the server was started as killable.
     *
     * @exception IOException
     */
    public synchronized void kill() throws IOException {
        // kill() does nothing unless the server was started as killable, since timer and
        // runnableList exist only then.
        if (killable) {
            timer.stop();
            interruptRunnableList();

            if (data != null) data.close();
            // Closing the listening socket makes accept() throw SocketException, which ends the
            // dispatch loop.
            if (server != null) server.close();
        }
    }

    /**
     * Interrupts threads that are still alive and closes their sockets.
     */
    private void interruptRunnableList() throws IOException {
        Enumeration enumeration = runnableList.elements();
        TCPServer t = null;

        while (enumeration.hasMoreElements()) {
            t = (TCPServer)enumeration.nextElement();
            // An interrupt does not end a blocked socket read, so the socket is closed too
            if (t.runner.isAlive()) {
                t.runner.interrupt();
                t.data.close();
            }
        }
    }

    /**
     * Continually clones itself and issues a new TCPServer 
     * runnable upon a new connection.
     */
    public void run() {
        Socket socket;
        TCPServer server;


        // In socket mode, process the data socket
        if (this.server == null) {
            run(data);

        // In server mode, dispatch a new runnable
        } else {
            while (true) {
                try {
                    socket = this.server.accept();
                    // clone() is shallow, so each copy shares runnableList, timer and killable
                    // with the listener. Setting server to null makes the copy's run() take the
                    // socket branch.
                    server = (TCPServer)this.clone();
                    server.server = null;
                    server.data = socket;
                    server.runner = new Thread(server);
                    server.runner.start();

                    // The thread is added after it starts, so it may already be finished. The
                    // timer removes dead threads.
                    if (killable) runnableList.add(server);

                } catch (SocketException e) {
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * <i>run()</i> is subclassed to provide functionality to the 
     * TCPServer thread.
     */
    public void run(Socket s) {}

    class RunnableListCleanup implements ActionListener {
        public void actionPerformed(ActionEvent e) {
           Enumeration enumeration = runnableList.elements();
           TCPServer t = null;

           while (enumeration.hasMoreElements()) {
               t = (TCPServer)enumeration.nextElement();
               if (!t.runner.isAlive()) runnableList.remove(t);
	   }
	}
    }
}
