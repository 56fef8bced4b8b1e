/*
 * Relays each block received on its OBIXClient connection to every other endpoint of the
 * OBIXCommNet, each copy on its own delayedTransfer thread. After a receive failure it clears the
 * connection and reconnects, and stops for good once a reconnect round fails.
 */
package comm.OBIXServer;

class commsEndpoint extends OBIXClient implements Runnable {
  private OBIXCommNet network;
  public commsEndpoint(String server, int port, OBIXCommNet network) {
    super(server, port, "comms");
    this.network = network;
  }
  /**
   * Returns true only when six attempts, each followed by a 5000 ms sleep, all fail; an existing
   * connection returns false without trying.
   */
  private boolean Connect() {
    if (connection != null) {
      return false;
    }

    int retries = 6;
    while (retries-- > 0) {
      try {
        connect();
        System.out.println("comms connected to " + hostname + ":" + port);
        return false;
      } catch (Exception ex) {
        synchronized (this) {
          connection = null;
        }

        try {
          Thread.sleep(5000);
        } catch (InterruptedException ex1) {
          System.out.println("OBIXCommSim: Connect(): sleep: Exception: " + ex1.getMessage());
        }
      }
    }

    return true;
  }

  public void run() {
    boolean giveUp = false;
    byte[] data = null;

    while (giveUp == false) {
      data = null;
      try {
        data = receiveForForwarding();
      } catch (Exception e) {
        data = null;
        synchronized (this) {
          if (connection != null) {
            System.out.println("comms disconnected from " + hostname + ":" + port);
          }
          connection = null;
        }
        // try to reconnect
        giveUp = Connect();
      }

      if (data != null) {
        for (int i = 0; i < network.endpoint.length; i++) {
          if (network.endpoint[i] != this) {
            new delayedTransfer(data, network.endpoint[i]).start();
          }
        }
      }
    }
  }
}
