/*
 * A top-level window that stacks ConnectionDisplay rows vertically in a GridBagLayout. It gives
 * the newest row weighty 1 so that row absorbs any spare height, and sets the earlier rows to 0.
 * jbInit builds the File and Help menus, sizes and places the frame, makes closing the window exit
 * the process, and shows the frame. addConnection and removeConnection keep that weighting rule as
 * rows come and go, and both lock on this frame.
 */
package comm.OBIXServer;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

public class OBIXDisplay extends Frame
{
    GridBagLayout windowLayout = new GridBagLayout();      // window layout
    GridBagConstraints panelConstraint = new GridBagConstraints();
    
    /**
     * Rows in the order they were added; the last element is the one that holds the extra vertical
     * weight.
     */
    Vector connections = new Vector();

    private MenuBar menuBar = new MenuBar();       // menu bar
    Menu fileMenu = new Menu("File");      // file menu for menu bar
    MenuItem exitItem = new MenuItem("Exit");        
    Menu helpMenu = new Menu("Help");      // help menu on menu bar
    MenuItem aboutItem = new MenuItem("huh?");     // about item under help menu

    public OBIXDisplay(String name)
    {
        setTitle(name);

        try
        {
            jbInit();
        } catch (Exception e)
        {
            System.out.println("OBIXDisplay(String): Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public OBIXDisplay()
    {
        setTitle("OBIX Display");

        try
        {
            jbInit();
        } catch (Exception e)
        {
            System.out.println("OBIXDisplay(): Exception: " + e.getMessage());            
            e.printStackTrace();
        }
    }
    
    public synchronized ConnectionDisplay addConnection(String name)
    {
        GridBagConstraints g = new GridBagConstraints();
        
        if (connections.size() > 0)
        {
            ConnectionDisplay last = (ConnectionDisplay)connections.lastElement();
            // getConstraints returns a copy, so editing it and calling setConstraints again is
            // what changes the last row.
            g = windowLayout.getConstraints(last);
	
            // whatever was last will not get any extra y space (equal priority)
            g.weighty = 0.0;
            windowLayout.setConstraints(last, g);
        
            // The new row reuses the last row's constraints one grid row lower, inheriting its
            // anchor and column.
            g.gridy = g.gridy + 1;                                                          
        }                                   
        else
        {            
            g = new GridBagConstraints();
            g.anchor = GridBagConstraints.NORTHWEST;
            g.gridy = 0;        
        }
        // A 5-pixel margin is set on every row, including the first.
        g.insets = new Insets(5, 5, 5, 5);       
            
        ConnectionDisplay c = new ConnectionDisplay(name);
        
        connections.addElement(c);

	g.weightx = 1.0;
	g.weighty = 1.0;
	windowLayout.setConstraints(c, g);	
	add(c);

        invalidate();
        validate();
        // pack resizes the frame to fit the new row, overriding the size set by center.
        pack();
        
        return c;
    }
    
    public synchronized void removeConnection(ConnectionDisplay cd) throws Exception
    {
        remove(cd);
        // lastElement throws NoSuchElementException if no rows are recorded. Removing a middle row
        // leaves the other rows' gridy values unchanged.
        if (connections.lastElement() != cd)
        {
            connections.removeElement(cd);
        }
        else
        {
            connections.removeElement(cd);
            
            // we are removing the last one so the new last one
            // gets the extra y space...
            if (connections.size() > 0)
            {
                ConnectionDisplay last = (ConnectionDisplay)connections.lastElement();
        
                // this one will get any extra y space not taken (all)
                // by the others
                GridBagConstraints g = windowLayout.getConstraints(last);
                // The new last row takes over the spare height that the removed row held.
                g.weighty = 1.0;
                windowLayout.setConstraints(last, g);
            }
        }
        invalidate();
        validate();
    }

    private void jbInit() throws Exception
    {
        setEnabled(true);

	exitItem.addActionListener(new ExitActionListener());

	fileMenu.add(exitItem);
	
	helpMenu.add(aboutItem);
		
	menuBar.add(fileMenu);
	menuBar.add(helpMenu);
	setMenuBar(menuBar);
	
	setLayout(windowLayout);
	
	// Sizing happens before show, so the frame first appears at that size and place.
	center();
	
	addWindowListener
        (
		new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing the window frees its resources and then ends the process.
				dispose();
				System.exit(0);
			}
		}
        );

        invalidate();
        validate();
        show();
    }

    public void center() 
    {
        Toolkit t = Toolkit.getDefaultToolkit();
        
        int x = t.getScreenSize().width;
        int y = t.getScreenSize().height;
        
        // The window takes half the screen width and a quarter of its height: a 1920x1080 screen
        // gives a 960x270 window at (10, 550).
        setSize(x / 2, y / 4);

		setLocation(10, y / 2 + 10);
    }
}
