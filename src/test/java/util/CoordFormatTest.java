/*
 * Checks the conversion between ddmmss.s latitude and dddmmss.s longitude text and radian points,
 * with longitude in x, latitude in y and z left at 0.
 */
package util;

import static org.junit.Assert.*;

import javax.vecmath.Point3d;

import org.junit.Test;

public class CoordFormatTest {

  @Test
  public void textToRadiansAndBack() {
    CoordFormat cf = new CoordFormat();
    // Two spaces separate latitude from longitude; west and south come out negative.
    cf.setValue("800000.0N  1795959.9W");
    Point3d p = cf.getRadiansPoint();
    assertEquals(Math.toRadians(80.0), p.y, 1e-12);
    assertEquals(-Math.toRadians(179 + 59 / 60.0 + 59.9 / 3600.0), p.x, 1e-12);
    assertEquals(0.0, p.z, 0.0);

    CoordFormat back = new CoordFormat(p);
    assertEquals("800000.0N", back.getLatitude());
    assertEquals("1795959.9W", back.getLongitude());

    cf.setValue("123045.5S  0010203.4E");
    back = new CoordFormat(cf.getRadiansPoint());
    assertEquals("123045.5S", back.getLatitude());
    assertEquals("0010203.4E", back.getLongitude());
  }

  @Test
  public void secondsRoundUpIntoMinutes() {
    // 10°00'59.99" rounds its seconds to 60.0, which carries into the minutes: 010°01'00.0"E.
    CoordFormat cf = new CoordFormat(new Point3d(Math.toRadians(10 + 59.99 / 3600.0), 0.0, 0.0));
    assertEquals("0100100.0E", cf.getLongitude());
  }
}
