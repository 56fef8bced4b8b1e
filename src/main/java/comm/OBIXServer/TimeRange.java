/*
 * Holds a start and a finish Date, each set directly or parsed from text with the default
 * SimpleDateFormat pattern of the current locale. A parse failure prints the exception and leaves
 * the field unchanged.
 */
package comm.OBIXServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// this is a struct used by StreamMessage
class TimeRange {
  private Date m_Start;
  private Date m_Finish;

  /**
   * The argument is ignored; both dates start null.
   */
  TimeRange(String start) {
  }

  void setStart(String start) {
    try {
      SimpleDateFormat format = new SimpleDateFormat();
      m_Start = format.parse(start);
    }  catch (ParseException ex) {
      System.out.println("StreamMessage: TimeRange: setStart(): Exception: " + ex.toString());
    }
  }

  void setStart(Date start) {
    this.m_Start = start;
  }

  Date getStart() {
    return m_Start;
  }

  void setFinish(String finish) {
    try {
      SimpleDateFormat format = new SimpleDateFormat();
      m_Finish = format.parse(finish);
    }  catch (ParseException ex) {
      System.out.println("StreamMessage: TimeRange: setFinish(): Exception: " + ex.toString());
    }
  }

  void setFinish(Date finish) {
    this.m_Finish = finish;
  }

  Date getFinish() {
    return m_Finish;
  }
}
