package xml;

/**
 * The catalog's reply to a query: the query's id, type, client and source,
 * an error if any, and the entries found.
 */
public class XMLcatalogEntryList extends XMLElement {

  public boolean existsType() {
    return getAttribute("type") != null;
  }

  public String getType() {
    return getAttribute("type");
  }

  public boolean existsClientId() {
    return getAttribute("clientId") != null;
  }

  public String getClientId() {
    return getAttribute("clientId");
  }

  public boolean existsSourceId() {
    return getAttribute("sourceId") != null;
  }

  public String getSourceId() {
    return getAttribute("sourceId");
  }

  public boolean existsError() {
    return getChild("error") != null;
  }

  public XMLerror getError() {
    return (XMLerror) getChild("error");
  }

  public int numberOfEntries() {
    return getChildren("catalogEntry").size();
  }

  public XMLcatalogEntry getEntry(int i) {
    return (XMLcatalogEntry) getChildren("catalogEntry").elementAt(i);
  }

}//XMLcatalogEntryList
