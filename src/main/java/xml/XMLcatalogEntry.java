package xml;

/**
 * One entry of the catalog: its id, security, title, short name, MBR,
 * times and keywords.
 */
public class XMLcatalogEntry extends XMLElement {

  public XMLtitle getTitle() {
    return (XMLtitle) getChild("title");
  }

  public XMLshortName getShortName() {
    return (XMLshortName) getChild("shortName");
  }

  public XMLsecurity getSecurity() {
    return (XMLsecurity) getChild("security");
  }

  public XMLmbr getMbr() {
    return (XMLmbr) getChild("mbr");
  }

  public int numberOfTimes() {
    return getChildren("time").size();
  }

  public XMLElement getTime(int i) {
    return (XMLElement) getChildren("time").elementAt(i);
  }

}//XMLcatalogEntry
