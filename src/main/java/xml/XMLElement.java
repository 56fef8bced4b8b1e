package xml;

import java.util.Vector;

/**
 * One element of a catalog XML message: its tag, attributes, text and child
 * elements.  Each XML class stands for the element named like it less "XML"
 * (XMLcatalogQuery is &lt;catalogQuery&gt;).
 */
public class XMLElement {

  private String tag;
  private Vector attributeNames = new Vector();
  private Vector attributeValues = new Vector();
  private String text = "";
  private Vector children = new Vector();


  /**************************************************************************************
  ** The tag is the class name less "XML".
  ***************************************************************************************/
  public XMLElement() {
    tag = getClass().getSimpleName().substring(3);
  }

  public XMLElement(String tag) {
    this.tag = tag;
  }

  public String getTag() {
    return tag;
  }

  public String getId() {
    return getAttribute("id");
  }

  public void setId(String id) {
    setAttribute("id", id);
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = (text == null) ? "" : text;
  }


  /**************************************************************************************
  ** Returns the attribute's value, null when it is not set.
  ***************************************************************************************/
  public String getAttribute(String name) {
    int i = attributeNames.indexOf(name);
    return (i < 0) ? null : (String) attributeValues.elementAt(i);
  }//getAttribute

  public void setAttribute(String name, String value) {
    int i = attributeNames.indexOf(name);
    if (i < 0) {
      attributeNames.addElement(name);
      attributeValues.addElement(value);
    } else {
      attributeValues.setElementAt(value, i);
    }
  }//setAttribute


  /**************************************************************************************
  ** Returns the child elements with this tag, in document order.
  ***************************************************************************************/
  public Vector getChildren(String tag) {
    Vector result = new Vector();
    for (int i = 0; i < children.size(); i++) {
      XMLElement child = (XMLElement) children.elementAt(i);
      if (child.getTag().equals(tag)) {
        result.addElement(child);
      }
    }
    return result;
  }//getChildren

  /**************************************************************************************
  ** Returns the first child element with this tag, null when there is none.
  ***************************************************************************************/
  public XMLElement getChild(String tag) {
    Vector result = getChildren(tag);
    return result.isEmpty() ? null : (XMLElement) result.firstElement();
  }//getChild

  public void addChild(XMLElement child) {
    children.addElement(child);
  }

  /**************************************************************************************
  ** Replaces the first child with the same tag, or adds the child.
  ***************************************************************************************/
  public void setChild(XMLElement child) {
    int i = children.indexOf(getChild(child.getTag()));
    if (i < 0) {
      children.addElement(child);
    } else {
      children.setElementAt(child, i);
    }
  }//setChild

  public void removeChild(XMLElement child) {
    children.removeElement(child);
  }


  /**************************************************************************************
  ** Writes the element as a well-formed XML document.
  ***************************************************************************************/
  public String toXML() {
    StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    write(sb);
    return sb.toString();
  }//toXML

  private void write(StringBuffer sb) {
    sb.append('<').append(tag);
    for (int i = 0; i < attributeNames.size(); i++) {
      sb.append(' ').append(attributeNames.elementAt(i)).append("=\"");
      sb.append(escape((String) attributeValues.elementAt(i))).append('"');
    }
    sb.append('>').append(escape(text));
    for (int i = 0; i < children.size(); i++) {
      ((XMLElement) children.elementAt(i)).write(sb);
    }
    sb.append("</").append(tag).append('>');
  }//write

  private static String escape(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }//escape

}//XMLElement
