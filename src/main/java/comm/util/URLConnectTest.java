package comm.util;

import java.net.URL;
import java.net.URLConnection;

public class URLConnectTest implements Runnable
{
    public static final int CONN_TRYING = 0;
    public static final int CONN_OK     = 1;
    public static final int CONN_FAILED = 2;
    private static final int TIME_INTERVAL = 100; // milliseconds

    private URL url;
    private int timeMilli;
    private Thread runner;
    private volatile String connMessage;
    private volatile int connStatus;

    public URLConnectTest(URL url, int timeMilli)
    {
        this.url = url;
        this.timeMilli = timeMilli;
        this.connStatus = CONN_TRYING;
        this.connMessage = new String("Connection timed out for <"+this.url+"> after "+timeMilli+" ms");
        this.runner = new Thread(this);
        this.runner.start();

        // The constructor waits up to timeMilli in 100 ms steps and stops early once the check
        // thread ends. For example, 1000 gives at most 10 sleeps, and below 100 there is no wait
        // at all. Status can still change after the constructor returns, until the connect and
        // read time limits, timeMilli each, have passed.
        for (int i = 0; i < this.timeMilli / TIME_INTERVAL; i++) {
            if (!runner.isAlive()) break;
            try {
                Thread.sleep(TIME_INTERVAL);
            } catch (InterruptedException e) {
                // the caller is told of the interrupt, and the wait ends
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    public int getStatus() {return connStatus;}
    public String toString() {return connMessage;}

    public void run()
    {
        try {
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(timeMilli);
            conn.setReadTimeout(timeMilli);
            conn.connect();
            // Getting and closing the input stream makes the request actually complete before
            // CONN_OK is set.
            conn.getInputStream().close();
            connStatus = CONN_OK;
            connMessage = new String("Connection OK for <"+url+">");
        } catch (Exception e) {
            connStatus = CONN_FAILED;
            connMessage = e.toString();
        }
    }
}
