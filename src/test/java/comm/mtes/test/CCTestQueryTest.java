package comm.mtes.test;

import static org.junit.Assert.*;

import comm.mtes.CatalogClient;
import comm.mtes.CatalogClientTest;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class CCTestQueryTest {

  @BeforeClass
  public static void startCatalog() throws Exception {
    CatalogClientTest.startCatalog();
  }

  @Test
  public void submitListsTheEntriesAndSelectingOneShowsItsProduct() throws Exception {
    final CCTestQuery window = new CCTestQuery("Client", "GMTI", "Query 1", new CatalogClient("GMTI"), 0, 0);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        window.timeCheckBox.setSelected(true);
        window.submitButton.doClick();
      }
    });
    assertEquals(3, window.dtm.getRowCount());
    assertEquals("E1", window.dtm.getValueAt(0, 0));
    assertEquals("UNCLASSIFIED", window.dtm.getValueAt(0, 1));
    assertEquals("22 Oct 1997 14:27:50", window.dtm.getValueAt(0, 3));
    assertEquals("400625.4N 1030756.7W", window.dtm.getValueAt(0, 5));

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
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
}
