package xml;

/**
 * Thrown for text that is not well-formed XML.
 */
public class XMLException extends Exception {
  public XMLException(String message) {
    super(message);
  }
}
