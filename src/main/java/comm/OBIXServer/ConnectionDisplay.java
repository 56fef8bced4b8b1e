/*
 * Shows one connection as two rows: its address, the "Send:" label and a blue bar, then the
 * publishing text, the "Receive:" label and a red bar. Each of the two bars starts its own updater
 * thread as the fields are created. showBytesSent and showBytesReceived record a count on the
 * matching bar and repaint it at once, rather than waiting for that bar's one-second poll.
 */
package comm.OBIXServer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;

public class ConnectionDisplay extends Panel
{
	private String address;
	private String pub;
	private Label addressLabel = new Label();
	private Label sendLabel = new Label();
	private Label receiveLabel = new Label();
	private Label publishing = new Label();
	private Label sendMax = new Label();
	private Label receiveMax = new Label();
	private BarClass sendBar = new BarClass(Color.blue);
	private BarClass receiveBar = new BarClass(Color.red);
	private GridBagLayout panelLayout = new GridBagLayout();
        /**
         * One constraints object is reused for every cell; setConstraints stores a copy, so later
         * edits do not affect components already placed.
         */
        private GridBagConstraints panelConstraint = new GridBagConstraints();

	public Dimension getPreferredSize()
	{
		return new Dimension(500, 60);
	}

	public ConnectionDisplay(String name)
	{
		// The address is stored before jbInit so the first label shows it; the no-argument
		// constructor leaves it unset.
		setAddress(name);
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public ConnectionDisplay()
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void jbInit() throws Exception 
	{
		setLayout(panelLayout);

		panelConstraint.gridx = 0;
		panelConstraint.gridy = 0;
		panelConstraint.gridwidth = 1;
		panelConstraint.fill = GridBagConstraints.BOTH;
		panelLayout.setConstraints(addressLabel, panelConstraint);
		addressLabel.setAlignment(Label.LEFT);
                addressLabel.setText(getAddress());
		add(addressLabel);
		
		panelConstraint.gridx = 1;
		panelConstraint.gridy = 0;
		panelConstraint.gridwidth = 1;
		panelConstraint.fill = GridBagConstraints.BOTH;
		panelLayout.setConstraints(sendLabel, panelConstraint);
		sendLabel.setAlignment(Label.RIGHT);
		sendLabel.setText("Send: ");
		add(sendLabel);
		
		panelConstraint.gridx = 2;
		panelConstraint.gridy = 0;
		panelConstraint.gridwidth = 2;
		// The gridheight and weighty set for the send bar carry over to the second-row labels,
		// because the shared constraints are not reset.
		panelConstraint.gridheight = 1;
		panelConstraint.weightx = 1.0;
		panelConstraint.weighty = .1;
		panelConstraint.fill = GridBagConstraints.BOTH;
		panelLayout.setConstraints(sendBar, panelConstraint);
		add(sendBar);
		
		panelConstraint.gridx = 0;
		panelConstraint.gridy = 1;
		panelConstraint.gridwidth = 1;
		// weightx is zeroed so only the bar columns take the extra width.
		panelConstraint.weightx = 0;
		panelConstraint.fill = GridBagConstraints.BOTH;
		panelLayout.setConstraints(publishing, panelConstraint);
		publishing.setAlignment(Label.LEFT);
                // The publishing text is usually unset at this point; setPublishing fills the
                // label later.
                publishing.setText(getPublishing());
		add(publishing);
		
		panelConstraint.gridx = 1;
		panelConstraint.gridy = 1;
		panelConstraint.gridwidth = 1;
		panelConstraint.fill = GridBagConstraints.BOTH;
		panelLayout.setConstraints(receiveLabel, panelConstraint);
		receiveLabel.setAlignment(Label.RIGHT);
		receiveLabel.setText("Receive: ");
		add(receiveLabel);
		
		panelConstraint.gridx = 2;
		panelConstraint.gridy = 1;
		panelConstraint.gridwidth = 2;
		panelConstraint.gridheight = 1;
		panelConstraint.weightx = 1.0;
		panelConstraint.weighty = .1;
		panelConstraint.fill = GridBagConstraints.BOTH;
		panelLayout.setConstraints(receiveBar, panelConstraint);
		add(receiveBar);
		
	}
        
        public void showBytesSent(int b)
        {
            BarClass bar = sendBar;
            // A new Message is stamped with the current time, so the count falls into the bar's
            // current window.
            Message m = new Message();
            m.setBytes(b);
            bar.addMessage(m);
            Graphics g = bar.getGraphics();
            // Painting directly through getGraphics updates the bar immediately instead of waiting
            // for the poll or an AWT repaint.
            bar.paint(g);
            // The Graphics obtained from getGraphics belongs to this method and must be disposed
            // here.
            g.dispose();
            bar.invalidate();
        }
        
        public void showBytesReceived(int b)
        {
            BarClass bar = receiveBar;
            Message m = new Message();
            m.setBytes(b);
            bar.addMessage(m);
            Graphics g = bar.getGraphics();
            bar.paint(g);
            g.dispose();
            bar.invalidate();
        }
        
        public void setAddress(String a)
        {
            address = a;
        }
        
        public String getAddress()
        {
            return address;
        }
        
        public void setPublishing(String p)
        {
            pub = p;
            publishing.setText(pub);
            publishing.invalidate();
        }
        
        public String getPublishing()
        {
            return pub;
        }
}
