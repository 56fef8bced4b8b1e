package xml;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A named time (START, END) written in its format and hour zone.
 */
public class XMLtime extends XMLElement {

  private static final String DEFAULT_FORMAT = "dd MMM yyyy HH:mm:ss";

  public void setName(String name) {
    setAttribute("name", name);
  }

  public String getName() {
    return getAttribute("name");
  }

  public void setFormat(String format) {
    setAttribute("format", format);
  }

  public void setZone(int zone) {
    setAttribute("zone", String.valueOf(zone));
  }

  public int getZone() {
    String zone = getAttribute("zone");
    return (zone == null) ? 0 : Integer.parseInt(zone);
  }


  /**************************************************************************************
  ** Returns the time zone id of an hour offset: GMT, GMT+5, GMT-3.
  ***************************************************************************************/
  public static String getZoneString(int zone) {
    if (zone == 0) {
      return "GMT";
    }
    return (zone > 0) ? "GMT+" + zone : "GMT" + zone;
  }//getZoneString


  /**************************************************************************************
  ** Writes the date in the format and zone set before; a null date leaves it empty.
  ***************************************************************************************/
  public void setDate(Date date) {
    setText((date == null) ? "" : dateFormat().format(date));
  }//setDate

  /**************************************************************************************
  ** Returns the date, null when it is empty or not in its format.
  ***************************************************************************************/
  public Date getDate() {
    try {
      return dateFormat().parse(getText());
    } catch (Exception e) {
      return null;
    }
  }//getDate

  private SimpleDateFormat dateFormat() {
    String format = getAttribute("format");
    SimpleDateFormat sdf = new SimpleDateFormat((format == null) ? DEFAULT_FORMAT : format, Locale.US);
    sdf.setTimeZone(TimeZone.getTimeZone(getZoneString(getZone())));
    return sdf;
  }//dateFormat

}//XMLtime
