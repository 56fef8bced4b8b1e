/*
 * Ends the whole process with status 0 whenever the bound action fires.
 */
package comm.OBIXServer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitActionListener implements ActionListener
{
	public void actionPerformed(ActionEvent e) {
		System.exit(0);
	}
}
