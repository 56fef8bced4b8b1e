package xml;

/**
 * The units of the points of an MBR, as RADIANS for pt.
 */
public class XMLunits extends XMLElement {
  public XMLunits() {
  }

  public XMLunits(String name, String value) {
    setAttribute("name", name);
    setText(value);
  }
}
