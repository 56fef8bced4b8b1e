package xml;

/**
 * A request for the product of the catalog entry with the access id.
 */
public class XMLproductRequest extends XMLElement {
  public void setAccessId(XMLaccessId accessId) {
    setChild(accessId);
  }

  public void setDescription(XMLproductDescription description) {
    setChild(description);
  }
}
