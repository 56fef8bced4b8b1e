package comm.mtes.test;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**************************************************************************************
**
** Creates a maximum viewable table. Each column is sized to the wider of its
** header and its widest entry.
***************************************************************************************/
public class JTableUtils {

  public static void setPreferredTableColumnWidths(JTable table) {
    TableModel tableModel = table.getModel();
    int cols = tableModel.getColumnCount();
 
    for (int i = 0; i < cols; i++) {
      TableColumn col = table.getColumn(tableModel.getColumnName(i));
      col.setPreferredWidth(getPreferredWidthForColumn(table, col));
    }
  }//setPreferredTableColumnWidths
 

  /**************************************************************************************
  ** Computes the preferred width of a column
  ***************************************************************************************/
  public static int getPreferredWidthForColumn(JTable table, TableColumn col) {
   
    // compute column header's width
    int max = columnHeaderWidth(table, col);

    //compute the widest cell width
    int rowMax = widestCellInColumn(table, col);
  
    // return the larger of the header width and the widest cell width
    return max > rowMax ? max : rowMax;
  }//getPreferredWidthForColumn


  /**************************************************************************************
  ** Compute the width of the header for the passed in column
  ***************************************************************************************/
  public static int columnHeaderWidth(JTable table, TableColumn col) {
    TableCellRenderer renderer = col.getHeaderRenderer();
  
    if (renderer == null) {
      renderer = table.getTableHeader().getDefaultRenderer();
    }
    Object headerValue = col.getHeaderValue();
    Component rendererComponent = renderer.getTableCellRendererComponent(
                                  table, headerValue, false, false, -1, 0);
    return rendererComponent.getPreferredSize().width;
 }//columnHeaderWidth
 

  /**************************************************************************************
  ** Compute the width of the widest cell
  ***************************************************************************************/
  public static int widestCellInColumn(JTable table, TableColumn col) {
    int rowMax = 0;

    // get the column's index in the view, where the user may have moved it
    int colIndex = table.convertColumnIndexToView(col.getModelIndex());
    int width;
 
    // for each row...
    for (int row = 0; row < table.getRowCount(); row++) {
      // measure the rendered width of this row's cell
      TableCellRenderer cellRenderer = table.getCellRenderer(row, colIndex);
      Component renderComp = cellRenderer.getTableCellRendererComponent(
                                        table,
                                        table.getValueAt(row, colIndex),
                                               false,
                                               false,
                                               row,
                                               colIndex);
      width = renderComp.getPreferredSize().width;
 
      // if this item is the max length found so far, save it
      rowMax = width > rowMax ? width : rowMax;
    }//for - each row
    return rowMax;
  }//widestCellInColumn

}//JTableUtils
