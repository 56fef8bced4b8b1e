package xml;

/**
 * How a requested product is grouped, formatted and sent.
 */
public class XMLproductDescription extends XMLElement {
  public void setGroup(XMLgroupedAs group) {
    setChild(group);
  }

  public void setFormat(XMLformat format) {
    setChild(format);
  }

  public void setMedium(XMLmedium medium) {
    setChild(medium);
  }
}
