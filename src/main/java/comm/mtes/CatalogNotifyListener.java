/*
 * Callback that CatalogClient and CatalogMessageListener hand each reply's decoded text to.
 */
package comm.mtes;

public interface CatalogNotifyListener {
  /**
   * Single replies call this on the caller's thread; streamed messages call it on the JMS delivery
   * thread.
   */
  public void processMessage(String xmlMessage);
}
