/*
 * Stores a point's name and coordinates as string attributes, written with String.valueOf and read
 * back with Double.parseDouble.
 */
package xml;

/**
 * A named point: x is the longitude and y the latitude.
 */
public class XMLpt extends XMLElement {
  public void setName(String name) {
    setAttribute("name", name);
  }

  public String getName() {
    return getAttribute("name");
  }

  public void setXY(double x, double y) {
    setAttribute("x", String.valueOf(x));
    setAttribute("y", String.valueOf(y));
  }

  public void setZ(double z) {
    setAttribute("z", String.valueOf(z));
  }

  /**
   * Before setXY the y attribute is null, and Double.parseDouble then throws.
   */
  public double getLat() {
    return Double.parseDouble(getAttribute("y"));
  }

  public double getLon() {
    return Double.parseDouble(getAttribute("x"));
  }
}
