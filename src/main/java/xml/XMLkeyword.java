package xml;

/**
 * A keyword name and value of a catalog query or entry.
 */
public class XMLkeyword extends XMLElement {
  public void setName(String name) {
    setAttribute("name", name);
  }

  public void setValue(String value) {
    setAttribute("value", value);
  }
}
