package xml;

/**
 * The access id of the catalog entry whose product is requested.
 */
public class XMLaccessId extends XMLElement {
  public XMLaccessId() {
  }

  public XMLaccessId(String value) {
    setText(value);
  }
}
