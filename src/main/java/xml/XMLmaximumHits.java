package xml;

/**
 * The most entries a catalog query asks for, in its text.
 */
public class XMLmaximumHits extends XMLElement {
  public void setValue(String value) {
    setText(value);
  }
}
