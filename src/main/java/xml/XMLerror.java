package xml;

/**
 * An error in a catalog reply: its id and, in its text, the message.
 */
public class XMLerror extends XMLElement {
  public String getMessage() {
    return getText();
  }
}
