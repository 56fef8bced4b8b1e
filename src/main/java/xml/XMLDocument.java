package xml;

import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a catalog XML message, building for each element the class of its
 * name ("XML" + tag), or a plain XMLElement for a tag with no class.
 */
public class XMLDocument extends DefaultHandler {

  private XMLElement root;
  private Stack open = new Stack();
  private StringBuffer text = new StringBuffer();


  public void parseSAX(String xml) throws XMLException {
    root = null;
    open.clear();
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), this);
    } catch (Exception e) {
      throw new XMLException("Not well-formed XML: " + e.getMessage());
    }
  }//parseSAX

  public XMLElement getRootXmlElement() {
    return root;
  }


  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    XMLElement element;
    try {
      element = (XMLElement) Class.forName("xml.XML" + qName).getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      element = new XMLElement(qName);
    }
    for (int i = 0; i < attributes.getLength(); i++) {
      element.setAttribute(attributes.getQName(i), attributes.getValue(i));
    }
    if (open.isEmpty()) {
      root = element;
    } else {
      takeText((XMLElement) open.peek());
      ((XMLElement) open.peek()).addChild(element);
    }
    open.push(element);
  }//startElement

  public void characters(char[] ch, int start, int length) {
    text.append(ch, start, length);
  }

  public void endElement(String uri, String localName, String qName) {
    takeText((XMLElement) open.pop());
  }//endElement

  /**************************************************************************************
  ** Adds the text read since the last tag to the element.
  ***************************************************************************************/
  private void takeText(XMLElement element) {
    String t = text.toString().trim();
    if (t.length() > 0) {
      element.setText(element.getText() + t);
    }
    text.setLength(0);
  }//takeText

}//XMLDocument
