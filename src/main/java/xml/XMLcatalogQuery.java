package xml;

import java.util.Vector;

/**
 * A query of the catalog: who asks, the most hits wanted, whether to start
 * or stop streaming, and the keyword, MBR and times the entries must meet.
 */
public class XMLcatalogQuery extends XMLElement {

  public void setClientId(String clientId) {
    setAttribute("clientId", clientId);
  }

  public String getClientId() {
    return getAttribute("clientId");
  }

  public void setSourceId(String sourceId) {
    setAttribute("sourceId", sourceId);
  }

  public String getSourceId() {
    return getAttribute("sourceId");
  }

  public void setMaximumHits(XMLmaximumHits maximumHits) {
    setChild(maximumHits);
  }

  public void setStreaming(boolean streaming) {
    setAttribute("streaming", String.valueOf(streaming));
  }

  public boolean getStreaming() {
    return "true".equals(getAttribute("streaming"));
  }

  public void setStopStreaming(boolean stopStreaming) {
    setAttribute("stopStreaming", String.valueOf(stopStreaming));
  }

  public boolean getStopStreaming() {
    return "true".equals(getAttribute("stopStreaming"));
  }

  public void setKeyword(XMLkeyword keyword) {
    setChild(keyword);
  }

  public void setMbr(XMLmbr mbr) {
    setChild(mbr);
  }


  /**************************************************************************************
  ** Adds the time, replacing an earlier one of the same name.
  ***************************************************************************************/
  public void setTime(XMLtime time) {
    Vector times = getChildren("time");
    for (int i = 0; i < times.size(); i++) {
      XMLtime old = (XMLtime) times.elementAt(i);
      if (old.getName() != null && old.getName().equals(time.getName())) {
        removeChild(old);
      }
    }
    addChild(time);
  }//setTime

}//XMLcatalogQuery
