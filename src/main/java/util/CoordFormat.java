package util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.vecmath.Point3d;

/**
 * Converts a coordinate between its text form, latitude DDMMSS.s with N or S
 * and longitude DDDMMSS.s with E or W (as "800000.0N  1795959.9W"), and a
 * point in radians with x = longitude, y = latitude and z = 0.  South and
 * west are negative.
 */
public class CoordFormat {

  private Point3d point = new Point3d();

  public CoordFormat() {
  }

  public CoordFormat(Point3d p) {
    point = new Point3d(p);
  }


  /**************************************************************************************
  ** Sets the coordinate from its text form, latitude then longitude.
  ***************************************************************************************/
  public void setValue(String value) {
    StringTokenizer st = new StringTokenizer(value);
    double lat = toRadians(st.nextToken(), 2, 'S');
    double lon = toRadians(st.nextToken(), 3, 'W');
    point = new Point3d(lon, lat, 0.0);
  }//setValue


  public Point3d getRadiansPoint() {
    return new Point3d(point);
  }

  public String getLatitude() {
    return toText(point.y, 2, 'N', 'S');
  }

  public String getLongitude() {
    return toText(point.x, 3, 'E', 'W');
  }


  /**************************************************************************************
  ** Degrees, minutes and seconds with a hemisphere letter, to radians.
  **
  **   @param s        - the text, as "800000.0N"
  **   @param digits   - number of degree digits
  **   @param negative - the hemisphere letter that gives a negative angle
  ***************************************************************************************/
  private static double toRadians(String s, int digits, char negative) {
    char hemisphere = Character.toUpperCase(s.charAt(s.length() - 1));
    double degrees = Integer.parseInt(s.substring(0, digits))
                   + Integer.parseInt(s.substring(digits, digits + 2)) / 60.0
                   + Double.parseDouble(s.substring(digits + 2, s.length() - 1)) / 3600.0;
    if (hemisphere == negative) {
      degrees = -degrees;
    }
    return Math.toRadians(degrees);
  }//toRadians


  /**************************************************************************************
  ** Radians to degrees, minutes and seconds (to a tenth) with a hemisphere letter.
  ***************************************************************************************/
  private static String toText(double radians, int digits, char positive, char negative) {
    long tenths = Math.round(Math.abs(Math.toDegrees(radians)) * 36000.0);
    DecimalFormat degreeFormat = new DecimalFormat(digits == 2 ? "00" : "000");
    DecimalFormat secondFormat = new DecimalFormat("00.0", new DecimalFormatSymbols(Locale.US));
    return degreeFormat.format(tenths / 36000)
         + new DecimalFormat("00").format((tenths / 600) % 60)
         + secondFormat.format((tenths % 600) / 10.0)
         + (radians < 0 ? negative : positive);
  }//toText

}//CoordFormat
