/*
 * Drives the catalog query window against the loopback catalog that CatalogClientTest starts, and
 * against a stub client with canned replies. It checks the table rows, the product text shown when
 * a row is selected, the reply fields, and that fields the window cannot parse send no query. It
 * also checks column widths after a column move, and that closing the client window drops its
 * catalog client. Swing actions run through invokeAndWait, so each assertion sees the state left
 * when the event task ends.
 */
package comm.mtes.test;

import static org.junit.Assert.*;

import comm.mtes.CatalogClient;
import comm.mtes.CatalogClientTest;

import xml.XMLcatalogQuery;

import java.awt.event.WindowEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class CCTestQueryTest {

  @BeforeClass
  public static void startCatalog() throws Exception {
    // startCatalog returns at once when its client already exists, so running both classes in one
    // JVM starts only one server and broker.
    CatalogClientTest.startCatalog();
  }

  @Test
  public void submitListsTheEntriesAndSelectingOneShowsItsProduct() throws Exception {
    // "Query 1" is the query id that the reply echoes back into the id field after the second
    // submit.
    final CCTestQuery window = new CCTestQuery("Client", "GMTI", "Query 1", new CatalogClient("GMTI"), 0, 0);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Only the time criterion is on, with the window's default times, so the rows should be
        // those of the time-only query in CatalogClientTest: E1, E2 and E5, three rows.
        window.timeCheckBox.setSelected(true);
        window.submitButton.doClick();
      }
    });
    assertEquals(3, window.dtm.getRowCount());
    assertEquals("E1", window.dtm.getValueAt(0, 0));
    assertEquals("UNCLASSIFIED", window.dtm.getValueAt(0, 1));
    // E1 starts at 14:27:50, ten seconds before the query's 14:28:00 start, so an entry is listed
    // when it overlaps the window, not only when it lies inside it.
    assertEquals("22 Oct 1997 14:27:50", window.dtm.getValueAt(0, 3));
    // The position is shown as ddmmss.s latitude and dddmmss.s longitude text: 40°06'25.4"N
    // 103°07'56.7"W.
    assertEquals("400625.4N 1030756.7W", window.dtm.getValueAt(0, 5));

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Selecting the second row (E2) must fill the raw text area with E2's catalog entry before
        // the event task ends.
        window.celTable.setRowSelectionInterval(1, 1);
      }
    });
    assertTrue(window.rawTextArea.getText().indexOf("<catalogEntry id=\"E2\">") > 0);

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        window.timeCheckBox.setSelected(false);
        window.keywordCheckBox.setSelected(true);
        window.keywordNameTextField.setText("mission");
        window.keywordValueTextField.setText("M1");
        // With time off and keyword mission=M1 on, the reply holds E1 and E3, and they replace the
        // earlier three rows.
        window.submitButton.doClick();
      }
    });
    // only the second query's rows are left
    assertEquals(2, window.dtm.getRowCount());
    assertEquals("E1", window.dtm.getValueAt(0, 0));
    assertEquals("E3", window.dtm.getValueAt(1, 0));
    assertEquals("Query 1", window.celIdTextField.getText());
    window.queryFrame.dispose();
  }

  /* a client whose catalog query answers with the reply set here, and counts the queries */
  static class Replies extends CatalogClient {
    String reply;
    int queries;
    Replies() {
      super("GMTI");
    }
    /**
     * Returns the canned reply without contacting the broker; the counter tells whether the window
     * sent a query at all.
     */
    public String query(XMLcatalogQuery request) {
      queries++;
      return reply;
    }
  }

  /**
   * Sets the reply and clicks submit together on the event thread, so each click sees its own
   * reply.
   */
  static void submit(final CCTestQuery window, final String reply) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ((Replies) window.catalogClient).reply = reply;
        window.submitButton.doClick();
      }
    });
  }

  @Test
  public void badFieldsSendNothingAndBadRepliesLeaveTheWindowAsItIs() throws Exception {
    Replies client = new Replies();
    CCTestQuery window = new CCTestQuery("Client", "GMTI", "Query 1", client, 0, 0);
    window.keywordCheckBox.setSelected(true);
    // A reply that carries a type and an error fills the type and error id fields.
    submit(window, "<catalogEntryList id=\"A\" type=\"T\"><error id=\"9\">none</error></catalogEntryList>");
    assertEquals("T", window.celTypeTextField.getText());
    assertEquals("9", window.celErrorIdTextField.getText());
    // A reply without type or error clears those fields rather than keeping the previous reply's
    // values.
    submit(window, "<catalogEntryList id=\"B\"/>");
    assertEquals("", window.celTypeTextField.getText());
    assertEquals("", window.celErrorIdTextField.getText());
    submit(window, "");
    // Neither an empty reply nor a reply whose root is not a catalogEntryList changes the window,
    // so the id stays "B".
    submit(window, "<catalogEntry id=\"E1\"/>");
    assertEquals("B", window.celIdTextField.getText());

    window.keywordCheckBox.setSelected(false);
    window.timeCheckBox.setSelected(true);
    // A start time the window cannot parse must stop the submit before any query is sent.
    window.timeStartTextField.setText("someday");
    submit(window, "<catalogEntryList id=\"C\"/>");
    window.timeCheckBox.setSelected(false);
    window.mbrCheckBox.setSelected(true);
    // A corner given as a latitude alone must likewise send nothing.
    window.mbrUpLeftTextField.setText("800000.0N");
    submit(window, "<catalogEntryList id=\"D\"/>");
    // Only the four keyword submits reached the client; the bad time and bad corner did not.
    assertEquals(4, client.queries);
    window.queryFrame.dispose();
  }

  @Test
  public void columnWidthsFollowAColumnTheUserMoved() {
    JTable table = new JTable(new Object[][] { { "a", "a much longer cell" } }, new Object[] { "x", "y" });
    // After the move, view position 0 holds model column 1 with the long cell, so the width must
    // come from that column's own cells.
    table.moveColumn(0, 1);
    assertTrue(JTableUtils.widestCellInColumn(table, table.getColumnModel().getColumn(0))
        > JTableUtils.widestCellInColumn(table, table.getColumnModel().getColumn(1)));
  }

  @Test
  public void closingTheClientWindowDisconnects() throws Exception {
    final CCTestClient client = new CCTestClient("Client", "GMTI", 0, 0);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // A window-closing event must disconnect and set catalogClient to null.
        client.clientFrame.dispatchEvent(new WindowEvent(client.clientFrame, WindowEvent.WINDOW_CLOSING));
      }
    });
    assertNull(client.catalogClient);
  }
}
