/*
 * Keeps an MBR's two corners as pt children told apart by their name attribute, and its units as a
 * units child; setCorner looks a corner up through getCorner, drops it, names the new point and
 * appends it.
 */
package xml;

import java.util.Vector;

/**
 * A minimum bounding rectangle: its UPPER_LEFT and LOWER_RIGHT points and
 * their units.
 */
public class XMLmbr extends XMLElement {

  public void setUpperLeft(XMLpt pt) {
    setCorner("UPPER_LEFT", pt);
  }

  public void setLowerRight(XMLpt pt) {
    setCorner("LOWER_RIGHT", pt);
  }

  public XMLpt getUpperLeft() {
    return getCorner("UPPER_LEFT");
  }

  public XMLpt getLowerRight() {
    return getCorner("LOWER_RIGHT");
  }

  public void setUnits(XMLunits units) {
    setChild(units);
  }


  /**************************************************************************************
  ** Replaces the point of this name.
  ***************************************************************************************/
  private void setCorner(String name, XMLpt pt) {
    // A replaced corner is removed and the new one appended, so setting UPPER_LEFT a second time
    // moves it behind LOWER_RIGHT in the written XML.
    XMLpt old = getCorner(name);
    if (old != null) {
      removeChild(old);
    }
    pt.setName(name);
    addChild(pt);
  }//setCorner

  private XMLpt getCorner(String name) {
    Vector pts = getChildren("pt");
    for (int i = 0; i < pts.size(); i++) {
      XMLpt pt = (XMLpt) pts.elementAt(i);
      // Calling equals on the wanted name skips pt children with no name attribute, whose getName
      // returns null.
      if (name.equals(pt.getName())) {
        return pt;
      }
    }
    return null;
  }//getCorner

}//XMLmbr
