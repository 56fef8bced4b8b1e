package comm.mtes.test;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Window that opens CCTestClient windows. The thread itself only animates the progress bar.
 */
public class CCTestThread extends Thread implements ActionListener {

  JFrame threadFrame;
  JPanel threadPanel;

  JButton clientButton;
  JTextField clientNameTextField;
  JLabel clientNameLabel;
  JLabel clientTopicLabel;
  JComboBox clientTopicComboBox;

  JButton closeButton;

  JProgressBar activityProgressBar;

  int clientCount;

  String threadName;

  int guiOriginX, guiOriginY;

  /**
   * Set by the Close button. run() polls it to know when to end.
   */
  volatile boolean userHitCloseButton;

  public CCTestThread(String name, int x, int y) {
    threadName = name;
    guiOriginX = x;
    guiOriginY = y;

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

    threadFrame = new JFrame("CCTestThread: "+threadName);
    threadPanel = new JPanel();
    threadPanel.setLayout( new GridBagLayout());

    // add the button to start a new client
    clientButton = new JButton("New Client");
    clientButton.addActionListener(this);
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 2;
    threadPanel.add(clientButton,c);

    // add the label for the topicComboBox
    clientTopicLabel = new JLabel("Topic:");
    c.insets = new Insets(0,5,0,5);
    c.gridx = 1;
    c.gridy = 0;
    c.gridheight = 1;
    threadPanel.add(clientTopicLabel,c);
    c.insets = new Insets(0,0,0,0);

    // add a comboBox to get the topic of the new client
    clientTopicComboBox = new JComboBox();
    // Each item is used as the client's primary topic. "Sensor Task" gives "Sensor Task.DATA" and
    // "Sensor Task.QUERY", including the space.
    clientTopicComboBox.addItem("GMTI");
    clientTopicComboBox.addItem("GROUND_TRACK");
    clientTopicComboBox.addItem("NAV");
    clientTopicComboBox.addItem("Sensor Task");
    clientTopicComboBox.addItem("MTIX Report");
    c.gridx = 2;
    c.gridy = 0;
    threadPanel.add(clientTopicComboBox,c);

    // add the label for the TextField
    clientNameLabel = new JLabel("Name:");
    c.insets = new Insets(0,5,0,5);
    c.gridx = 1;
    c.gridy = 1;
    c.gridheight = 1;
    threadPanel.add(clientNameLabel,c);
    c.insets = new Insets(0,0,0,0);

    // add TextField to get the name of the new client
    clientNameTextField = new JTextField(10);
    clientNameTextField.setMinimumSize(clientNameTextField.getPreferredSize());
    clientCount = 0;
    clientNameTextField.setText("Client "+clientCount);
    c.gridx = 2;
    c.gridy = 1;
    threadPanel.add(clientNameTextField,c);

    // add the close button to the frame
    closeButton = new JButton("Close");
    closeButton.addActionListener(this);
    userHitCloseButton = false;
    c.gridx = 0;
    c.gridy = 2;
    threadPanel.add(closeButton,c);

    // add the progress bar to the frame
    activityProgressBar = new JProgressBar();
    c.gridx = 1;
    c.gridy = 2;
    c.gridwidth = 2;
    c.insets = new Insets(0,5,0,5);
    threadPanel.add(activityProgressBar,c);
    c.insets = new Insets(0,0,0,0);
    c.gridwidth = 1;

    // make the frame visible with the progress bar added to it
    threadFrame.getContentPane().add(threadPanel);
    threadFrame.setSize(450,200);
    threadFrame.setLocation(guiOriginX,guiOriginY);
    threadFrame.show();

    // start the thread
    start();
  }

  /**
   * Started at the end of the constructor, once activityProgressBar exists.
   */
  public void run() {
    int progress = 0;
    // while the user doesn't want to stop this thread run the progress bar
    while (!userHitCloseButton) {
      activityProgressBar.setValue(progress);
      // The first value shown is 0. After that the sequence runs 5, 10 … 100, then 100 % 100 + 5 =
      // 5.
      progress = (progress % 100) + 5; //cycles from 5 up to 100
      try {
        // 100 ms per step, so a full 20-step cycle takes 2 seconds.
        Thread.sleep( 100);
      }
      catch (InterruptedException e) {}
    }
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == closeButton) {
      // stop the thread
      threadFrame.dispose();
      // The loop sees this within about 100 ms and ends. Client windows opened from here stay
      // open.
      userHitCloseButton = true;

    } else if (e.getSource() == clientButton) {
      // create the new client
      String name = clientNameTextField.getText();
      String clientTopic = (String) clientTopicComboBox.getSelectedItem();
      // For example "Thread 1 Client 0".
      String fullName = new String(threadName+" "+name);
      // place the new client window to the right of this frame, staggered per client
      int x = (int) threadFrame.getLocation().getX() + (int) threadFrame.getSize().getWidth() + clientCount*20;
      int y = (int) threadFrame.getLocation().getY() + clientCount*20;

      new CCTestClient(fullName,clientTopic,x,y);
      // print to the command line
      System.out.println("CCTestThread: "+threadName+": "+"Creating a new CCTestClient: "+
                         fullName+" "+clientTopic);
      clientCount++;
      //update the textField
      clientNameTextField.setText("Client "+clientCount);
    }
  }

  public static void main(String[] args) {
    // Runs one thread window on its own, without the CCTest control panel.
    CCTestThread cctestthread = new CCTestThread("Command Line",0,0);
  }
}
