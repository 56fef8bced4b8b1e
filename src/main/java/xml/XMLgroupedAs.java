package xml;

/**
 * How a requested product is grouped, as STREAM.
 */
public class XMLgroupedAs extends XMLElement {
  public XMLgroupedAs() {
  }

  public XMLgroupedAs(String value) {
    setText(value);
  }
}
