package comm.mtes.test;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Main control panel of the catalog client test.  Each press of the
// "New Thread" button opens a new CCTestThread window.

public class CCTest implements ActionListener {
  JFrame controlFrame;
  JPanel controlPanel;

  JButton threadButton;
  JTextField threadNameTextField;
  JLabel threadNameLabel;

  JButton closeButton;

  /**
   * Starts at 1. It supplies both the next default name and the vertical offset of the next
   * window.
   */
  int threadCount;

  public CCTest() {
    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth = 1;              // use 1 column
    c.gridheight = 1;             // use 1 row
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.NORTH;
    // BOTH is static and is reached here through the instance.
    c.fill = c.BOTH;
    c.weightx = 0;
    c.weighty = 0;
    c.insets = new Insets(0,0,0,0);
    c.ipadx = 0;
    c.ipady = 0;


    controlFrame = new JFrame("CCTest: Control Frame");
    controlPanel = new JPanel();
    controlPanel.setLayout( new GridBagLayout());

    // add the button to start a new thread
    threadButton = new JButton("New Thread");
    threadButton.addActionListener(this);
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 2;
    controlPanel.add(threadButton,c);

    // add the label for the TextField
    threadNameLabel = new JLabel("Enter name for new thread:");
    c.gridx = 1;
    c.gridy = 0;
    // The layout copies the constraints on each add, so later changes to c only affect later
    // components. gridheight must therefore be reset here.
    c.gridheight = 1;
    controlPanel.add(threadNameLabel,c);

    // add TextField to get the name of the new thread
    threadNameTextField = new JTextField(10);
    threadNameTextField.setMinimumSize(threadNameTextField.getPreferredSize());
    threadCount = 1;
    threadNameTextField.setText("Thread "+threadCount);
    c.gridx = 1;
    c.gridy = 1;
    controlPanel.add(threadNameTextField,c);

    // add the close button to the frame
    closeButton = new JButton("Close");
    closeButton.addActionListener(this);
    c.gridx = 0;
    c.gridy = 2;
    controlPanel.add(closeButton,c);

    // make the frame visible with the control panel added to it
    controlFrame.getContentPane().add(controlPanel);
    controlFrame.setSize(450,200);
    controlFrame.show();
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == closeButton) {
      // stop the program
      controlFrame.dispose();
      // Exits the JVM, which also closes every thread and client window.
      System.exit(0);
    } else if (e.getSource() == threadButton) {
      // create the new thread
      String name = threadNameTextField.getText();
      // place the new thread window below the previous ones
      int x = (int) controlFrame.getLocation().getX() + 20;
      // With the frame at (100,50) and 200 high, thread 1 opens at (120,250) and thread 2 at
      // (120,450).
      int y = (int) controlFrame.getLocation().getY() + threadCount*(int) controlFrame.getSize().getHeight();

      new CCTestThread(name,x,y);
      threadCount++;
      //update the textField
      threadNameTextField.setText("Thread "+threadCount);
    }
  }

  public static void main(String[] args) {
    // The constructor shows the frame, so no reference needs to be kept.
    CCTest cctest = new CCTest();
  }
}
