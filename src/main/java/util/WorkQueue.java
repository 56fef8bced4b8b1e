package util;

import java.util.Vector;

/**
 * A first in, first out queue of work shared by threads.  One thread adds
 * work while another waits in getWork() until something is queued.
 */
public class WorkQueue {

  private Vector work = new Vector();


  /**************************************************************************************
  ** Queues the work and wakes a thread waiting for it.
  **
  **   @param o  - the work to queue
  ***************************************************************************************/
  public synchronized void addWork(Object o) {
    work.addElement(o);
    notify();
  }//addWork


  /**************************************************************************************
  ** Blocks until work is queued, then returns the oldest.
  ***************************************************************************************/
  public synchronized Object getWork() throws InterruptedException {
    while (work.isEmpty()) {
      wait();
    }
    Object o = work.firstElement();
    work.removeElementAt(0);
    return o;
  }//getWork


  /**************************************************************************************
  ** Discards all queued work.
  ***************************************************************************************/
  public synchronized void emptyQueue() {
    work.removeAllElements();
  }//emptyQueue

}//WorkQueue
