/*
 * Builds a Swing window that assembles an XMLcatalogQuery from optional keyword, time-range and
 * MBR criteria, sends it through a CatalogClient, and lists the returned XMLcatalogEntryList in a
 * table. Selecting a table row sends an XMLproductRequest for that row's id. Product messages and
 * streaming replies arrive through the CatListener. The latest query, entry list, request and
 * product XML are kept in string fields, and updateRawTextArea shows one of them according to the
 * combo box. The constructor, actionPerformed and the two inner listeners share the widgets, the
 * table model and catalogClient, which the Close button sets to null.
 */
package comm.mtes.test;

import comm.mtes.CatalogClient;
import comm.mtes.CatalogNotifyListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.vecmath.Point3d;

import util.CoordFormat;

import xml.XMLDocument;
import xml.XMLException;
import xml.XMLaccessId;
import xml.XMLcatalogEntry;
import xml.XMLcatalogEntryList;
import xml.XMLcatalogQuery;
import xml.XMLformat;
import xml.XMLgroupedAs;
import xml.XMLkeyword;
import xml.XMLmaximumHits;
import xml.XMLmbr;
import xml.XMLmedium;
import xml.XMLproductDescription;
import xml.XMLproductRequest;
import xml.XMLpt;
import xml.XMLtime;
import xml.XMLunits;

/*
 *   Description:  Test GUI for querying an MTES catalog and requesting
 *                 the product of a selected entry in the returned catalog.
 */
public class CCTestQuery implements ActionListener
  {

  /**
   * Widget fields. Their indentation mirrors nesting: queryPanel holds qspecPanel (query
   * criteria), celPanel (entry list) and rawPanel (raw XML), stacked top to bottom.
   */
  JFrame        queryFrame;
  JPanel        queryPanel;
  JPanel          qspecPanel;
  JCheckBox         streamingCheckBox;
  JCheckBox         keywordCheckBox;
  JLabel            keywordNameLabel;
  JTextField        keywordNameTextField;
  JLabel            keywordValueLabel;
  JTextField        keywordValueTextField;
  JCheckBox         timeCheckBox;
  JLabel            timeStartLabel;
  JTextField        timeStartTextField;
  JLabel            timeEndLabel;
  JTextField        timeEndTextField;
  JCheckBox         mbrCheckBox;
  JLabel            mbrUpLeftLabel;
  JTextField        mbrUpLeftTextField;
  JLabel            mbrLoRightLabel;
  JTextField        mbrLoRightTextField;
  JButton           submitButton;
  JButton           closeButton;
  JPanel          celPanel;
  JLabel            celLabel;
  JLabel              celIdLabel;
  JTextField          celIdTextField;
  JLabel              celTypeLabel;
  JTextField          celTypeTextField;
  JLabel              celClientLabel;
  JTextField          celClientTextField;
  JLabel              celSourceLabel;
  JTextField          celSourceTextField;
  JLabel              celErrorIdLabel;
  JTextField          celErrorIdTextField;
  JLabel              celErrorMsgLabel;
  JTextArea           celErrorMsgTextArea;
  JScrollPane         celErrorMsgScrollPane;
  JTable            celTable;
  /**
   * Table model set on celTable in the constructor. Each submit that gets a non-streaming reply
   * clears its rows and refills them with one row per catalog entry.
   */
  DefaultTableModel   dtm;
  JScrollPane       celScrollPane;
  JPanel          rawPanel;
  JLabel            rawLabel;
  JComboBox         rawComboBox;
  JTextArea         rawTextArea;
  JScrollPane       rawScrollPane;

  /**
   * Naming and connection values from the constructor. queryName becomes the id of every query and
   * product request sent from this window.
   */
  String        clientName;
  String        clientTopic;
  String        queryName;
  CatalogClient catalogClient;
  int           guiOriginX;
  int           guiOriginY;

  /**
   * Pixel size given to queryFrame.setSize.
   */
  public final static int FRAME_WIDTH = 700;
  public final static int FRAME_HEIGHT = 700;

  /**
   * The default times match the "dd MMM yyyy HH:mm:ss" pattern the submit handler parses with, so
   * they can be submitted unchanged.
   */
  public static final String DEFAULT_TIME_START = new String("22 oct 1997 14:28:00");
  public static final String DEFAULT_TIME_END = new String("22 oct 1997 14:28:11");
  /**
   * Default MBR corners are two whitespace-separated tokens, latitude then longitude, which is the
   * form the submit handler splits and passes to CoordFormat.
   */
  public static final String DEFAULT_MBR_UP_LEFT = new String("800000.0N 1795959.9W");
  public static final String DEFAULT_MBR_LO_RIGHT = new String("000000.0N 0000000.0W");

  /**
   * Latest XML text of each kind, shown by updateRawTextArea. Each one is null until the matching
   * query, reply, request or product message has occurred.
   */
  String        catalogQueryString;
  String        catalogEntryListString;
  String        productRequestString;
  String        productString;
  /**
   * Listener handed to catalogClient for streaming queries and product requests. A streaming
   * submit replaces it with a new instance before sending.
   */
  CatListener   catListener;

  /**
   * Working values for the entry-list display. They are reassigned for every entry and every time
   * element while the table is filled, so they only hold the last values processed.
   */
  XMLcatalogEntryList xcel;
  XMLproductDescription xpd;
  XMLcatalogEntry xce;
  XMLtime       xt;
  String        timeName;
  SimpleDateFormat sdf;
  /**
   * Corner coordinates in radians, read from each entry's MBR and turned back into text by
   * CoordFormat.
   */
  double        ulLatRad;
  double        ulLonRad;
  double        lrLatRad;
  double        lrLonRad;

  /**
   * Lays out and shows the window. One GridBagConstraints object is reused for every add, so each
   * field it changes (gridx, gridy, gridwidth, gridheight, insets, fill) stays in effect until
   * reset. The order of the assignments therefore decides where each component goes.
   */
  public CCTestQuery(
    String clientNameIn,
    String clientTopicIn,
    String queryNameIn,
    CatalogClient catalogClientIn,
    int guiOriginXIn,
    int guiOriginYIn) {
    clientName = clientNameIn;
    clientTopic = clientTopicIn;
    queryName = queryNameIn;
    catalogClient = catalogClientIn;
    guiOriginX = guiOriginXIn;
    guiOriginY = guiOriginYIn;
    catListener = new CatListener();

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.insets = new Insets(0,0,0,0);
    gbc.ipadx = 0;
    gbc.ipady = 0;

    queryFrame = new JFrame("CCTestQuery: " + clientName + " " + clientTopic + " " + queryName);
    queryPanel = new JPanel();
    queryPanel.setLayout(new GridBagLayout());
    qspecPanel = new JPanel();
    qspecPanel.setLayout(new GridBagLayout());
    celPanel = new JPanel();
    celPanel.setLayout(new GridBagLayout());
    rawPanel = new JPanel();
    rawPanel.setLayout(new GridBagLayout());

    gbc.gridx = 0;
    gbc.gridy = 0;
    streamingCheckBox = new JCheckBox("Streaming");
    streamingCheckBox.addActionListener(this);
    qspecPanel.add(streamingCheckBox, gbc);
    gbc.gridx = 1;
    // The struts in row 0, columns 1 to 4, give the label and text-field columns minimum widths of
    // 50 and 100 pixels, because the text fields are created without a column count.
    qspecPanel.add(Box.createHorizontalStrut(50), gbc);
    gbc.gridx = 2;
    qspecPanel.add(Box.createHorizontalStrut(100), gbc);
    gbc.gridx = 3;
    qspecPanel.add(Box.createHorizontalStrut(50), gbc);
    gbc.gridx = 4;
    qspecPanel.add(Box.createHorizontalStrut(100), gbc);
    gbc.gridx = 0;
    gbc.gridy = 1;
    keywordCheckBox = new JCheckBox("Keyword");
    keywordCheckBox.addActionListener(this);
    qspecPanel.add(keywordCheckBox, gbc);
    // Label and field cells get inset padding. Insets are reset to zero before each check box, so
    // the check boxes in column 0 stay flush left.
    gbc.insets = new Insets(0,8,0,4);
    gbc.gridx = 1;
    keywordNameLabel = new JLabel("Name:");
    qspecPanel.add(keywordNameLabel, gbc);
    gbc.gridx = 2;
    keywordNameTextField = new JTextField();
    qspecPanel.add(keywordNameTextField, gbc);
    gbc.gridx = 3;
    keywordValueLabel = new JLabel("Value:");
    qspecPanel.add(keywordValueLabel, gbc);
    gbc.gridx = 4;
    keywordValueTextField = new JTextField();
    qspecPanel.add(keywordValueTextField, gbc);
    gbc.insets = new Insets(0,0,0,0);
    gbc.gridx = 0;
    gbc.gridy = 2;
    timeCheckBox = new JCheckBox("Time");
    timeCheckBox.addActionListener(this);
    qspecPanel.add(timeCheckBox, gbc);
    gbc.insets = new Insets(0,8,0,4);
    gbc.gridx = 1;
    timeStartLabel = new JLabel("Start:");
    qspecPanel.add(timeStartLabel, gbc);
    gbc.gridx = 2;
    timeStartTextField = new JTextField(DEFAULT_TIME_START);
    qspecPanel.add(timeStartTextField, gbc);
    gbc.gridx = 3;
    timeEndLabel = new JLabel("End:");
    qspecPanel.add(timeEndLabel, gbc);
    gbc.gridx = 4;
    timeEndTextField = new JTextField(DEFAULT_TIME_END);
    qspecPanel.add(timeEndTextField, gbc);
    gbc.insets = new Insets(0,0,0,0);
    gbc.gridx = 0;
    gbc.gridy = 3;
    mbrCheckBox = new JCheckBox("MBR");
    mbrCheckBox.addActionListener(this);
    qspecPanel.add(mbrCheckBox, gbc);
    gbc.insets = new Insets(0,8,0,4);
    gbc.gridx = 1;
    mbrUpLeftLabel = new JLabel("ULeft:");
    qspecPanel.add(mbrUpLeftLabel, gbc);
    gbc.gridx = 2;
    mbrUpLeftTextField = new JTextField(DEFAULT_MBR_UP_LEFT);
    qspecPanel.add(mbrUpLeftTextField, gbc);
    gbc.gridx = 3;
    mbrLoRightLabel = new JLabel("LRight:");
    qspecPanel.add(mbrLoRightLabel, gbc);
    gbc.gridx = 4;
    mbrLoRightTextField = new JTextField(DEFAULT_MBR_LO_RIGHT);
    qspecPanel.add(mbrLoRightTextField, gbc);
    gbc.insets = new Insets(0,0,0,0);
    gbc.gridx = 0;
    gbc.gridy = 4;
    qspecPanel.add(Box.createVerticalStrut(10), gbc);
    gbc.gridx = 0;
    gbc.gridy = 5;
    // With fill set to NONE, the buttons keep their natural size. Fill is set back to BOTH before
    // the celPanel layout begins.
    gbc.fill = GridBagConstraints.NONE;
    submitButton = new JButton("Submit");
    submitButton.addActionListener(this);
    qspecPanel.add(submitButton, gbc);
    gbc.gridx = 1;
    gbc.gridwidth = 2;
    closeButton = new JButton("Close");
    closeButton.addActionListener(this);
    qspecPanel.add(closeButton, gbc);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 1;
    gbc.gridx = 1;
    gbc.gridy = 0;
    // The row-0 struts set the widths of columns 1 to 3 in celPanel: 100 pixels for the text
    // fields, an 8-pixel gap, and 400 pixels for the table.
    celPanel.add(Box.createHorizontalStrut(100), gbc);
    gbc.gridx = 2;
    celPanel.add(Box.createHorizontalStrut(8), gbc);
    gbc.gridx = 3;
    celPanel.add(Box.createHorizontalStrut(400), gbc);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    celLabel = new JLabel("Catalog Entry List");
    celPanel.add(celLabel, gbc);
    gbc.gridwidth = 1;
    gbc.gridx = 0;
    gbc.gridy = 2;
    celIdLabel = new JLabel("Id:");
    celPanel.add(celIdLabel, gbc);
    gbc.gridx = 1;
    celIdTextField = new JTextField();
    celPanel.add(celIdTextField, gbc);
    gbc.gridx = 0;
    gbc.gridy = 3;
    celTypeLabel = new JLabel("Type:");
    celPanel.add(celTypeLabel, gbc);
    gbc.gridx = 1;
    celTypeTextField = new JTextField();
    celPanel.add(celTypeTextField, gbc);
    gbc.gridx = 0;
    gbc.gridy = 4;
    celClientLabel = new JLabel("Client:");
    celPanel.add(celClientLabel, gbc);
    gbc.gridx = 1;
    celClientTextField = new JTextField();
    celPanel.add(celClientTextField, gbc);
    gbc.gridx = 0;
    gbc.gridy = 5;
    celSourceLabel = new JLabel("Source:");
    celPanel.add(celSourceLabel, gbc);
    gbc.gridx = 1;
    celSourceTextField = new JTextField();
    celPanel.add(celSourceTextField, gbc);
    gbc.gridx = 0;
    gbc.gridy = 6;
    celErrorIdLabel = new JLabel("Error Id:");
    celPanel.add(celErrorIdLabel, gbc);
    gbc.gridx = 1;
    celErrorIdTextField = new JTextField();
    celPanel.add(celErrorIdTextField, gbc);
    gbc.gridx = 0;
    gbc.gridy = 7;
    gbc.gridwidth = 2;
    celErrorMsgLabel = new JLabel("Error Msg:");
    celPanel.add(celErrorMsgLabel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 8;
    celErrorMsgTextArea = new JTextArea(4, 20);
    celErrorMsgTextArea.setLineWrap(true);
    celErrorMsgScrollPane = new JScrollPane(celErrorMsgTextArea);
    celPanel.add(celErrorMsgScrollPane, gbc);
    gbc.gridwidth = 1;
    gbc.gridx = 3;
    gbc.gridy = 2;
    // The table sits in column 3 and spans rows 2 to 8, beside the id, type, client, source and
    // error fields. gridheight is reset to 1 right after it is added.
    gbc.gridheight = 7;
    celTable = new JTable();    
    dtm = new DefaultTableModel();
    celTable.setModel(dtm);
    celTable.setColumnModel(new DefaultTableColumnModel());
    // Seven column headers. Rows added in the submit handler must use this same order, and the
    // selection listener finds the entry id by matching the header "Id".
    Vector cv = new Vector();
    cv.add("Id");
    cv.add("Security");
    cv.add("Title");
    cv.add("Start");
    cv.add("End");
    cv.add("ULeft");
    cv.add("LRight");
    for (int i=0; i<cv.size(); i++) 
      dtm.addColumn((String)cv.get(i));
    dtm.setColumnIdentifiers(cv);
    JTableUtils.setPreferredTableColumnWidths(celTable);
    celTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    // Only one row can be selected at a time, so each selection leads to exactly one product
    // request from the selection listener.
    celTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    celTable.setRowSelectionAllowed(true);
    celTable.setColumnSelectionAllowed(false);
    celTable.setCellSelectionEnabled(false);
    celScrollPane = new JScrollPane(celTable);
    celPanel.add(celScrollPane, gbc);
    gbc.gridheight = 1;

    // Product requests are triggered by row selection; there is no separate request button.
    EntryListSelectionListener elsl = new EntryListSelectionListener();
    celTable.getSelectionModel().addListSelectionListener(elsl);

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(0,0,0,4);
    rawLabel = new JLabel("Raw XML Display:");
    rawPanel.add(rawLabel, gbc);
    gbc.gridx = 1;
    rawComboBox = new JComboBox();
    // clientTopic is the first item, so it is selected at start. With that choice, the raw area
    // shows the product messages.
    rawComboBox.addItem(clientTopic);
    rawComboBox.addItem("XMLcatalogQuery");
    rawComboBox.addItem("XMLcatalogEntryList");
    rawComboBox.addItem("XMLproductRequest");
    rawComboBox.addActionListener(this);
    rawPanel.add(rawComboBox, gbc);
    gbc.insets = new Insets(0,0,0,0);
    gbc.gridx = 2;
    rawPanel.add(Box.createHorizontalStrut(260), gbc);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 3;
    rawTextArea = new JTextArea(10, 80);
    rawTextArea.setLineWrap(true);
    rawScrollPane = new JScrollPane(rawTextArea);
    rawPanel.add(rawScrollPane, gbc);
    gbc.gridwidth = 1;
    gbc.gridx = 3;
    // Strut in column 3 that gives the raw-XML row a minimum height of 200 pixels.
    rawPanel.add(Box.createVerticalStrut(200), gbc);

    gbc.gridx = 0;
    gbc.gridy = 0;
    queryPanel.add(qspecPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 1;
    queryPanel.add(Box.createVerticalStrut(20), gbc);
    gbc.gridx = 0;
    gbc.gridy = 2;
    queryPanel.add(celPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 3;
    queryPanel.add(Box.createVerticalStrut(20), gbc);
    gbc.gridx = 0;
    gbc.gridy = 4;
    queryPanel.add(rawPanel, gbc);

    queryFrame.getContentPane().add(queryPanel);
    queryFrame.setSize(FRAME_WIDTH, FRAME_HEIGHT);
    queryFrame.setLocation(guiOriginX, guiOriginY);
    // The constructor shows the frame itself, so creating an instance, as main does, is enough to
    // open the window.
    queryFrame.show();

    }

  /**
   * Tells events apart by their source. The four check boxes also register this listener, but they
   * match no branch, so ticking one does nothing until Submit is pressed.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == closeButton) {
      catListener = null;
      catalogClient = null;
      queryFrame.dispose();
      } // End if (e.getSource() == closeButton)
    else if (e.getSource() == rawComboBox) {
      updateRawTextArea();
      } // End e.getSource() == rawComboBox)
    else if (e.getSource() == submitButton) {
      // Builds the query step by step. Criteria are read only from the ticked check boxes, and any
      // parse failure prints a message and returns before the final send.
      System.out.println("CCTestQuery: " + clientName + " " + clientTopic + " " + queryName + ": Submit query");
      XMLcatalogQuery    xcq  = new XMLcatalogQuery();
      xcq.setId(queryName);
      // The client id, source id and the limit of 50 hits are fixed for every query from this
      // window.
      xcq.setClientId("CCTest.java");
      xcq.setSourceId("dizzy");
      XMLmaximumHits xmh = new XMLmaximumHits();
      xmh.setValue("50");
      xcq.setMaximumHits(xmh);
      // With streaming off, the query is marked stop-streaming and sent right away with only its
      // id, client, source and maximum hits. This send happens before the keyword, MBR and time
      // checks, so it occurs even if a later field fails to parse.
      if (streamingCheckBox.isSelected()) {
        // Create a catalog streaming query
        xcq.setStreaming(true);
        } // End if (streamingCheckBox.isSelected())
      else {
        // Do not create a catalog streaming query
        xcq.setStopStreaming(true);
        // Send the stop-streaming query to the catalog
          catalogClient.query(xcq, catListener);
       } // End else streamingCheckBox.isSelected())
      // Keyword name and value are copied exactly as typed; empty text is not rejected.
      if (keywordCheckBox.isSelected()) {
        XMLkeyword xk = new XMLkeyword();
        xk.setName(keywordNameTextField.getText());
        xk.setValue(keywordValueTextField.getText());
        xcq.setKeyword(xk);
        } // End if (keywordCheckBox.isSelected())
      if (mbrCheckBox.isSelected()) {
        XMLmbr xmbr = new XMLmbr();
        CoordFormat cft = new CoordFormat();
        // Each MBR field needs at least two whitespace-separated tokens, latitude then longitude,
        // as in "800000.0N 1795959.9W". With fewer, the error is printed and nothing is sent, and
        // extra tokens are ignored. The two tokens are rejoined with two spaces for CoordFormat.
        StringTokenizer st = new StringTokenizer(mbrUpLeftTextField.getText());
        if (st.countTokens() < 2) {
          System.out.println("Error parsing the Upper Left MBR field");
          return;
          }
        // Set upper left corner of mbr
        cft.setValue(st.nextToken() + "  " + st.nextToken());
        // getRadiansPoint supplies x, y and z; all three are copied into the point. The units set
        // below declare these values as radians.
        Point3d ppd = new Point3d(cft.getRadiansPoint());
        XMLpt xpt = new XMLpt();
        xpt.setName("UPPER_LEFT");
        xpt.setXY(ppd.x, ppd.y);
        xpt.setZ(ppd.z);
        xmbr.setUpperLeft(xpt);
        // Set lower right corner of mbr
        st = new StringTokenizer(mbrLoRightTextField.getText());
        if (st.countTokens() < 2) {
          System.out.println("Error parsing the Lower Right MBR field");
          return;
          }
        cft.setValue(st.nextToken() + "  " + st.nextToken());
        ppd = new Point3d(cft.getRadiansPoint());
        xpt = new XMLpt();
        xpt.setName("LOWER_RIGHT");
        xpt.setXY(ppd.x, ppd.y);
        xpt.setZ(ppd.z);
        xmbr.setLowerRight(xpt);
        XMLunits xu = new XMLunits("pt", "RADIANS");
        xmbr.setUnits(xu);
        xcq.setMbr(xmbr);
        } // End if (mbrCheckBox.isSelected())
      // Start and end are parsed with one DateFormat whose zone comes from XMLtime's string for
      // zone 0. That is the zone stored in both XMLtime objects, so the parsed Dates and their
      // recorded zone agree.
      if (timeCheckBox.isSelected()) {
        XMLtime xtime = new XMLtime();
        xtime.setName("START");
        xtime.setFormat("dd MMM yyyy HH:mm:ss");
        xtime.setZone(0);
        DateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone(XMLtime.getZoneString(xtime.getZone())));
        Date pd = null;
        try {
          // On a parse error the error is printed and nothing is sent.
          pd = df.parse(timeStartTextField.getText());
          } // End try
        catch (ParseException pe) {
          System.out.println("Error parsing the Start Time field");
          return;
          } // End catch
        xtime.setDate(pd);
        xcq.setTime(xtime);
        // Set end time
        xtime = new XMLtime();
        xtime.setName("END");
        xtime.setFormat("dd MMM yyyy HH:mm:ss");
        xtime.setZone(0);
        pd = null;
        try {
          pd = df.parse(timeEndTextField.getText());
          } // End try
        catch (ParseException pe) {
          System.out.println("Error parsing the End Time field");
          return;
          } // End catch
        xtime.setDate(pd);
        xcq.setTime(xtime);
        } // End if (timeCheckBox.isSelected())
      // If no box is ticked, nothing more is sent. With streaming off, the earlier stop-streaming
      // query has still gone out.
      if (timeCheckBox.isSelected() || mbrCheckBox.isSelected() || keywordCheckBox.isSelected() || streamingCheckBox.isSelected()) {
        // The query XML is stored and shown before sending, so the raw view shows what was sent
        // even if no reply comes back.
        catalogQueryString = xcq.toXML();
        updateRawTextArea();
        if (streamingCheckBox.isSelected()) {
          // Create a catalog streaming query
          catListener = new CatListener();
          catalogClient.query(xcq, catListener);
          } // End if (streamingCheckBox.isSelected())
        else {
          // Send the query and parse the response into its associated data structures
          catalogEntryListString = catalogClient.query(xcq);
          System.out.println("CCTestQuery: catalogEntryListString: ");
          System.out.println(catalogEntryListString);
          XMLDocument document = new XMLDocument();
          try {
            document.parseSAX(catalogEntryListString);
            } // End try
          catch (XMLException xe) {
            xe.printStackTrace();
            } // End catch
          // A reply that is not a catalog entry list, or does not parse, leaves the window as it is.
          if (!(document.getRootXmlElement() instanceof XMLcatalogEntryList))
            return;
          xcel = (XMLcatalogEntryList) document.getRootXmlElement();
          // Redisplay the entries in the table;
          dtm.setRowCount(0);
          celIdTextField.setText(xcel.getId());
          // A field that this reply lacks is cleared, so nothing of an earlier reply stays.
          celTypeTextField.setText(xcel.existsType() ? xcel.getType() : "");
          celClientTextField.setText(xcel.existsClientId() ? xcel.getClientId() : "");
          celSourceTextField.setText(xcel.existsSourceId() ? xcel.getSourceId() : "");
          celErrorIdTextField.setText(xcel.existsError() ? xcel.getError().getId() : "");
          celErrorMsgTextArea.setText(xcel.existsError() ? xcel.getError().getMessage() : "");
          // A single formatter is reused for every time element; its zone is reset from each
          // element's zone before formatting.
          sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
          for (int i=0; i<xcel.numberOfEntries(); i++) {
            xce = xcel.getEntry(i);
            // Id, title and security classification are trimmed before they go into the row.
            String id = xce.getId().trim();
              String title = xce.getTitle().getText().trim();
              String shortName = xce.getShortName().getText().trim();
            String security = xce.getSecurity().getClassification().trim();
            ulLatRad = xce.getMbr().getUpperLeft().getLat();
            ulLonRad = xce.getMbr().getUpperLeft().getLon();
            lrLatRad = xce.getMbr().getLowerRight().getLat();
            lrLonRad = xce.getMbr().getLowerRight().getLon();
            // Point3d takes longitude as x and latitude as y. The text is rebuilt as latitude then
            // longitude, the same order as the MBR input fields.
            CoordFormat cFormat = new CoordFormat(new Point3d(ulLonRad, ulLatRad, 0.0));
            String ulCoord = new String(cFormat.getLatitude() + " " + cFormat.getLongitude());
            cFormat = new CoordFormat(new Point3d(lrLonRad, lrLatRad, 0.0));
            String lrCoord = new String(cFormat.getLatitude() + " " + cFormat.getLongitude());
            String startTimeString = new String("");
            String endTimeString = new String("");
            // Only times named START or END are shown. If an entry has several with the same name,
            // the last one wins; if one is missing, that cell stays empty.
            for (int j=0; j<xce.numberOfTimes(); j++) {
              xt = (XMLtime) xce.getTime(j);
              timeName = xt.getName();
              sdf.setTimeZone(TimeZone.getTimeZone(XMLtime.getZoneString(xt.getZone())));
              if (timeName.equals("START")) 
                startTimeString = sdf.format(xt.getDate());
              else if (timeName.equals("END"))
                endTimeString = sdf.format(xt.getDate());
            } // End for (int j=0; j<xce.numberOfTimes(); j++)
            // Add a row to the table with the above parameters
            DefaultTableModel dtm = (DefaultTableModel) celTable.getModel();
            // Element order must match the column order set in the constructor: Id, Security,
            // Title, Start, End, ULeft, LRight.
            Vector cityInfo = new Vector();
            cityInfo.addElement(id);
            cityInfo.addElement(security);
            cityInfo.addElement(title);
            cityInfo.addElement(startTimeString);
            cityInfo.addElement(endTimeString);
            cityInfo.addElement(ulCoord);
            cityInfo.addElement(lrCoord);
            dtm.addRow(cityInfo);
            } // End for (int i=0; i<xcel.numberOfEntries(); i++) 
          // The entry-list string was set before parsing, so this also refreshes the raw view when
          // that view is selected.
          updateRawTextArea();
          } // End else streamingCheckBox.isSelected())
        } // End if (timeCheckBox.isSelected() || mbrCheckBox.isSelected() || keywordCheckBox.isSelected() || streamingCheckBox.isSelected())
      else {
        // No selection made
        System.out.println("No selection made");
        } // End if (!timeCheckBox.isSelected() && !mbrCheckBox.isSelected() && !keywordCheckBox.isSelected() && !streamingCheckBox.isSelected())
      } // End if (e.getSource() == submitButton) 
    } // End public void actionPerformed(ActionEvent e)

  /**
   * Copies the stored XML chosen in the combo box into the raw area. It is called on combo
   * changes, on submit, for each listener message and for each product request. If clientTopic
   * equals one of the three fixed labels, the fixed label's branch matches first.
   */
  private void updateRawTextArea() {
    if (((String) rawComboBox.getSelectedItem()).equals("XMLcatalogQuery")) 
      rawTextArea.setText(catalogQueryString);
    else if (((String) rawComboBox.getSelectedItem()).equals("XMLcatalogEntryList")) 
      rawTextArea.setText(catalogEntryListString);
    else if (((String) rawComboBox.getSelectedItem()).equals("XMLproductRequest")) 
      rawTextArea.setText(productRequestString);
    else if (((String) rawComboBox.getSelectedItem()).equals(clientTopic)) 
      rawTextArea.setText(productString);
    else
      rawTextArea.setText("");
   }

  /**
   * Receives asynchronous messages from catalogClient. Each message replaces productString, so
   * only the latest is kept and shown.
   */
  class CatListener implements CatalogNotifyListener {
    public void processMessage(String messageIn) {
      System.out.println("In processMessage");
      System.out.println(messageIn);
      productString = messageIn;
      updateRawTextArea();
      } // End  processMessage
    } // End inner class CatListener

  /**
   * Turns a completed row selection into a product request for that row's Id column, sent with
   * catListener as the receiver.
   */
  class EntryListSelectionListener implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent we) {
      String id = new String("");
      // Events fired while the selection is still adjusting are skipped, so one completed
      // selection produces one request.
      if (we.getValueIsAdjusting()) {
        // Don't do anything if mouse link is still being dragged around in table
        } // End if (we.getValueIsAdjusting())
      else {
        int r = celTable.getSelectedRow();
        // The clearSelection call at the end fires this listener again with no row selected. Then
        // r is -1, and this check stops a second request.
        if (r >= 0) {
          int c = celTable.getModel().getColumnCount();
          // The id is found by header name rather than column position. If no column is named
          // "Id", the request is sent with an empty id.
          for (int i=0; i<c; i++) {
            String columnName = celTable.getModel().getColumnName(i);
            Object selectedObject = celTable.getModel().getValueAt(r, i);
            if (columnName.equals("Id"))
              id = (String) selectedObject;
            } // End for (int i=0; i<c; i++)
          // Send a Product request
          XMLproductRequest xpr = new XMLproductRequest();
          // The request uses this window's queryName as its id and the row's entry id as its
          // access id. It asks for a STREAM-grouped product in XML format on the STREAM medium.
          xpr.setId(queryName);
          xpr.setAccessId(new XMLaccessId(id));
          xpd = new XMLproductDescription();
          XMLgroupedAs xga = new XMLgroupedAs("STREAM");
          xpd.setGroup(xga);
          xpd.setFormat(new XMLformat("XML"));
          xpd.setMedium(new XMLmedium("STREAM"));
          xpr.setDescription(xpd);
          productRequestString = xpr.toXML();
          updateRawTextArea();
          // Request the product; the response arrives through catListener
          catalogClient.requestProduct(xpr, catListener);
          // Clearing the selection lets the same row be selected again later to repeat the
          // request.
          celTable.clearSelection();
          } // End if (r >= 0)
        } // End else
      } // End public void valueChanged(ListSelectionEvent we)
    } // End inner class EntryListSelectionListener

  /**
   * Opens one window at the origin, with fixed client, topic and query names and a CatalogClient
   * built with the argument "MTIX".
   */
  public static void main(String[] args) {
    new CCTestQuery("Client", "Topic", "Query", new CatalogClient("MTIX"), 0, 0);
    } // End public static void main(String[] args)

  } // End public class CCTestQuery
