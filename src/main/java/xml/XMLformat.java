package xml;

/**
 * The format of a requested product, as XML.
 */
public class XMLformat extends XMLElement {
  public XMLformat() {
  }

  public XMLformat(String value) {
    setText(value);
  }
}
