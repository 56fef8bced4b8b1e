/*
 * Round-trips query and product-request elements through toXML and parseSAX, parses a catalog
 * entry list, and checks that malformed text throws and that zone offsets map to TimeZone ids.
 * reparse is the shared serialize-then-parse step, and the root it returns has the element class
 * for its tag, as the casts and instanceof checks show.
 */
package xml;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class XMLDocumentTest {

  static XMLElement reparse(XMLElement e) throws XMLException {
    XMLDocument document = new XMLDocument();
    document.parseSAX(e.toXML());
    return document.getRootXmlElement();
  }

  @Test
  public void catalogQueryRoundTrip() throws Exception {
    XMLcatalogQuery q = new XMLcatalogQuery();
    // The <, & and " characters must be escaped on output and come back unchanged.
    q.setId("Query <1> & \"2\"");
    q.setClientId("CCTest.java");
    q.setSourceId("dizzy");
    XMLmaximumHits mh = new XMLmaximumHits();
    mh.setValue("50");
    q.setMaximumHits(mh);
    q.setStopStreaming(true);
    XMLkeyword k = new XMLkeyword();
    k.setName("sensor");
    k.setValue("a<b");
    q.setKeyword(k);
    XMLmbr mbr = new XMLmbr();
    XMLpt ul = new XMLpt();
    ul.setXY(-3.1, 1.4);
    mbr.setUpperLeft(ul);
    XMLpt lr = new XMLpt();
    lr.setXY(0.5, -0.25);
    mbr.setLowerRight(lr);
    mbr.setUnits(new XMLunits("pt", "RADIANS"));
    q.setMbr(mbr);
    Date start = new Date(877530480000L);
    q.setTime(time("START", start));
    q.setTime(time("END", new Date(877530491000L)));
    // A second START replaces the first and is placed after END, so two times remain, END first
    // and then the one set to Date(0).
    q.setTime(time("START", new Date(0)));

    XMLcatalogQuery r = (XMLcatalogQuery) reparse(q);
    assertEquals("Query <1> & \"2\"", r.getId());
    assertEquals("CCTest.java", r.getClientId());
    assertEquals("dizzy", r.getSourceId());
    // Setting stopStreaming leaves streaming false.
    assertFalse(r.getStreaming());
    assertTrue(r.getStopStreaming());
    assertEquals("50", r.getChild("maximumHits").getText());
    assertEquals("a<b", r.getChild("keyword").getAttribute("value"));
    XMLmbr rm = (XMLmbr) r.getChild("mbr");
    // Each point is given as x then y, and y is read back as latitude and x as longitude.
    assertEquals(1.4, rm.getUpperLeft().getLat(), 0.0);
    assertEquals(-3.1, rm.getUpperLeft().getLon(), 0.0);
    assertEquals(-0.25, rm.getLowerRight().getLat(), 0.0);
    assertEquals("RADIANS", rm.getChild("units").getText());
    assertEquals(2, r.getChildren("time").size());
    XMLtime rs = (XMLtime) r.getChildren("time").elementAt(0);
    assertEquals("END", rs.getName());
    // Zone -5 and the date format are written with the time, so parsing gives back the same
    // instant.
    assertEquals(new Date(877530491000L), rs.getDate());
    assertEquals(new Date(0), ((XMLtime) r.getChildren("time").elementAt(1)).getDate());
  }

  static XMLtime time(String name, Date date) {
    XMLtime t = new XMLtime();
    t.setName(name);
    t.setFormat("dd MMM yyyy HH:mm:ss");
    t.setZone(-5);
    t.setDate(date);
    return t;
  }

  @Test
  public void entryListAndProductRequestParse() throws Exception {
    XMLDocument document = new XMLDocument();
    // &amp; in the error text decodes to a single &.
    document.parseSAX("<catalogEntryList id=\"q\" clientId=\"c\">"
        + "<error id=\"7\">no &amp; entry</error>"
        + "<catalogEntry id=\"E1\"><security classification=\"UNCLASSIFIED\"/><title>Pass 1</title>"
        + "<shortName>P1</shortName><mbr><pt name=\"UPPER_LEFT\" x=\"-1\" y=\"1\"/>"
        + "<pt name=\"LOWER_RIGHT\" x=\"0\" y=\"0\"/></mbr>"
        + "<time name=\"START\" zone=\"0\">22 Oct 1997 14:28:00</time></catalogEntry></catalogEntryList>");
    XMLcatalogEntryList list = (XMLcatalogEntryList) document.getRootXmlElement();
    assertEquals("q", list.getId());
    // The exists methods report whether an attribute is present: no type, a clientId and no
    // sourceId.
    assertFalse(list.existsType());
    assertTrue(list.existsClientId());
    assertFalse(list.existsSourceId());
    assertEquals("7", list.getError().getId());
    assertEquals("no & entry", list.getError().getMessage());
    assertEquals(1, list.numberOfEntries());
    XMLcatalogEntry e = list.getEntry(0);
    assertEquals("Pass 1", e.getTitle().getText());
    assertEquals("P1", e.getShortName().getText());
    assertEquals("UNCLASSIFIED", e.getSecurity().getClassification());
    assertEquals(-1.0, e.getMbr().getUpperLeft().getLon(), 0.0);
    // "22 Oct 1997 14:28:00" in zone 0 is 877530480000 ms.
    assertEquals(877530480000L, ((XMLtime) e.getTime(0)).getDate().getTime());

    XMLproductRequest pr = new XMLproductRequest();
    pr.setId("Query 0");
    pr.setAccessId(new XMLaccessId("E1"));
    XMLproductDescription pd = new XMLproductDescription();
    pd.setGroup(new XMLgroupedAs("STREAM"));
    pd.setFormat(new XMLformat("XML"));
    pd.setMedium(new XMLmedium("STREAM"));
    pr.setDescription(pd);
    XMLElement r = reparse(pr);
    assertTrue(r instanceof XMLproductRequest);
    assertEquals("E1", r.getChild("accessId").getText());
    // The product description's children come back in the reparsed request.
    assertEquals("XML", r.getChild("productDescription").getChild("format").getText());
  }

  @Test(expected = XMLException.class)
  public void textThatIsNotXmlIsRefused() throws Exception {
    // catalogEntry is never closed, so the text is not well-formed and parseSAX throws
    // XMLException.
    new XMLDocument().parseSAX("<catalogEntryList><catalogEntry></catalogEntryList>");
  }

  @Test
  public void zoneStringsAreTimeZoneIds() {
    assertEquals("GMT", XMLtime.getZoneString(0));
    // getZoneString(5) gives an id that TimeZone reads as +5 h (18,000,000 ms); -3 gives -3 h.
    assertEquals(5 * 3600000, java.util.TimeZone.getTimeZone(XMLtime.getZoneString(5)).getRawOffset());
    assertEquals(-3 * 3600000, java.util.TimeZone.getTimeZone(XMLtime.getZoneString(-3)).getRawOffset());
  }
}
