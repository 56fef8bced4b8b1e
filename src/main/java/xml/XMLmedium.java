package xml;

/**
 * The medium a requested product goes out on, as STREAM.
 */
public class XMLmedium extends XMLElement {
  public XMLmedium() {
  }

  public XMLmedium(String value) {
    setText(value);
  }
}
