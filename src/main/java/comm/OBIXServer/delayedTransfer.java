/*
 * Thread that waits 1 ms, then writes one block to the destination endpoint's connection while
 * holding that endpoint's monitor, the lock commsEndpoint takes when clearing its connection.
 * ISO-8859-1 decoding keeps one character per byte, and write failures are dropped.
 */
package comm.OBIXServer;

class delayedTransfer extends Thread {
  private String type;
  private byte[] data;
  private commsEndpoint destination;

  public delayedTransfer(byte[] data, commsEndpoint destination) {
    this.data = data;
    this.destination = destination;
  }
  public void run() {
    try {
      // delay to simulate network delay
      long msDelay = 1;

      msDelay = 1;
      Thread.sleep(msDelay);
    } catch (InterruptedException ex) {
      System.out.println("OBIXCommSim: run(): sleep: Exception: " + ex.getMessage());
    }

    // write the data to the destination
    synchronized (destination) {
      try {
        destination.getConnection().write(new String(data, "ISO-8859-1"));
      } catch (Exception ex) {}
    }
  }
}
