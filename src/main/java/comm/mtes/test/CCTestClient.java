package comm.mtes.test;

import comm.mtes.CatalogClient;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// ============================================
// Class: CCTestClient
// Desc: Test window for one catalog client on a topic.  It owns a CatalogClient
// and opens a CCTestQuery window for each new query.

public class CCTestClient implements ActionListener {
  JFrame clientFrame;
  JPanel clientPanel;

  JButton queryButton;
  JTextField queryNameTextField;
  JLabel queryNameLabel;

  JButton closeButton;

  int queryCount;

  String clientName;
  String clientTopic;

  int guiOriginX, guiOriginY;

  /**
   * One CatalogClient per window, shared by every query window opened from it.
   */
  CatalogClient catalogClient;

  // forms are resizable but this is the recommended form size
  final static public int FRAME_WIDTH = 450;
  final static public int FRAME_HEIGHT = 130;

  // constructor for this class
  public CCTestClient(String name, String topic, int x, int y) {
    clientName = name;
    clientTopic = topic;
    guiOriginX = x;
    guiOriginY = y;

    // The topic-only constructor leaves the static host and port as they are.
    catalogClient = new CatalogClient(topic);

    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth = 1;              // use 1 column
    c.gridheight = 1;             // use 1 row
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = c.BOTH;
    c.weightx = 0;
    c.weighty = 0;
    c.insets = new Insets(0,0,0,0);
    c.ipadx = 0;
    c.ipady = 0;

    clientFrame = new JFrame("CCTestClient: "+clientName+" "+clientTopic);
    clientPanel = new JPanel();
    clientPanel.setLayout( new GridBagLayout());

    // add the button to start a new query
    queryButton = new JButton("New Query");
    queryButton.addActionListener(this);
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 2;
    clientPanel.add(queryButton,c);

    // add the label for the TextField
    queryNameLabel = new JLabel("Query name:");
    c.gridx = 1;
    c.gridy = 0;
    c.gridheight = 1;
    clientPanel.add(queryNameLabel,c);

    // add TextField to get the name of the new query
    queryNameTextField = new JTextField(10);
    queryNameTextField.setMinimumSize(queryNameTextField.getPreferredSize());
    // Starts at 0, unlike CCTest, which starts its count at 1.
    queryCount = 0;
    queryNameTextField.setText("Query "+queryCount);
    c.gridx = 1;
    c.gridy = 1;
    clientPanel.add(queryNameTextField,c);

    // add the close button to the frame
    closeButton = new JButton("Close");
    closeButton.addActionListener(this);
    c.gridx = 0;
    c.gridy = 2;
    clientPanel.add(closeButton,c);

    // make the frame visible with the controls added to it
    clientFrame.getContentPane().add(clientPanel);
    clientFrame.setSize(FRAME_WIDTH,FRAME_HEIGHT);
    clientFrame.setLocation(guiOriginX,guiOriginY);
    // closing the window by its title bar disconnects as the Close button does
    clientFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        closeButton.doClick();
      }
    });
    clientFrame.show();
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == closeButton) {
      // disconnect and close this client
      catalogClient.disconnect();
      catalogClient = null;
      clientFrame.dispose();

    } else if (e.getSource() == queryButton) {
      // create the new query
      String name = new String(queryNameTextField.getText());
      
      // print to the command line
      System.out.println("CCTestClient: "+clientName+" "+clientTopic+": "+"Create a new CCTestQuery: "+
                         name);

      // Every query window opens at the same fixed position, (300,300).
      new CCTestQuery(clientName,clientTopic,name,catalogClient,300,300);
      queryCount++;
      //update the textField
      queryNameTextField.setText("Query "+queryCount);
    }
  }

  // start a dummy client - name created by client creator
  public static void main(String[] args) {
    // Topic "MTI" uses MTI.DATA and MTI.QUERY.
    CCTestClient cctestclient = new CCTestClient("Command Line","MTI",0,0);
  }
}
