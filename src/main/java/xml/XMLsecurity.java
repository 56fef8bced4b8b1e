package xml;

/**
 * The security classification of a catalog entry.
 */
public class XMLsecurity extends XMLElement {
  public String getClassification() {
    return getAttribute("classification");
  }
}
