/*
 * Shows a running byte total as a horizontal bar with three numbers below it: the current total,
 * the largest total seen, and the scale. Callers hand in timestamped Message objects through
 * addMessage. getBytes drops those older than the interval, sums the rest, and raises the max and
 * the scale when the sum exceeds them. The constructor starts a thread that recomputes the total
 * once a second and redraws only when it changes. paint records where each number sits, so later
 * calls can redraw just that number.
 */
package comm.OBIXServer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

public class BarClass extends Canvas implements Runnable {

    /**
     * Length of the sliding window in seconds; drawBar also multiplies the scale by it.
     */
    private int interval = 1;
    /**
     * Static, so every bar shares one scale and sits on the same axis; setRange only ever raises
     * it.
     */
    private static int maxRange = 1;
    /**
     * Largest windowed total this bar has seen; it is raised only inside getBytes.
     */
    private int maxBytes = 0;
    /**
     * Messages still inside the window, shared between the updater thread and callers; addMessage
     * and getBytes hold this instance's lock while changing it.
     */
    private Vector messages = new Vector();
    private Color barcolor = Color.red;
    private static Font thisFont = new Font("SansSerif", Font.BOLD, 10);
    private int maxLen = 0;
    private int currentLen = 0;
    private int rangeLen = 0;
    /**
     * These text positions are set by paint and reused by setMax, setRange and run to redraw a
     * single number; they stay 0 until the first paint, so setMax and setRange draw nothing before
     * then.
     */
    private int stringtop = 0;
    private int rangeWidth = 0;
    private int barHeight = 0;
    private int currentPos = 0;
    private int maxPos = 0;
    private int rangePos = 0;

    public BarClass(Color color) {
        setColor(color);
        // The updater thread starts during construction, before the canvas is on screen, so run
        // must wait for a Graphics.
        Thread t = new Thread(this);
        t.setName("BarClass Update");
        t.start();
    }

    public Dimension getPreferredSize() {
        return new Dimension(300, 30);
    }

    public void paint(Graphics g) {
        FontMetrics fm;
        Dimension d = getSize();
        String value = null;
        String range = null;
        String max = null;

        // Computing the total before drawing means the max and the scale already include it when
        // their strings are built.
        int b = getBytes();

        max = new String();
        value = new String();
        range = new String();
        
        max = String.valueOf(getMax());
        range = String.valueOf(getRange());
        value = String.valueOf(b);
        
        g.setFont(new Font("SansSerif", Font.BOLD, 10));
        fm = g.getFontMetrics();

        int fontheight = fm.getHeight();
        
        // Top of the text row: the text occupies the bottom font-height of the canvas, under the
        // bar.
        stringtop = (d.height - fontheight) + 1;

        drawBar(g, b);

        g.setColor(Color.black);

        currentLen = fm.stringWidth("Current: ");
        g.drawString("Current:", 0, d.height - 2);
        int widthOfValue = fm.stringWidth("0000");
        currentPos = currentLen;
        g.clearRect(currentPos, stringtop, currentPos + widthOfValue, d.height);
        g.drawString(value, currentPos, d.height - 2);

        String maxString = new String("Max: ");
        maxLen = fm.stringWidth(maxString);
        g.drawString(maxString, 150, d.height - 2);
        widthOfValue = fm.stringWidth(max);
        maxPos = 150 + maxLen;
        g.clearRect(maxPos, stringtop, maxPos + widthOfValue, d.height);
        g.drawString(max, maxPos, d.height - 2);

        rangeLen = fm.stringWidth(range);
        rangePos = d.width - rangeLen;
        g.clearRect(rangePos, stringtop, d.width, d.height);
        g.drawString(range, rangePos, d.height - 2);
    }

    private void drawBar(Graphics g, int bytes) {
        Dimension d = getSize();

        // The height is fixed on the first draw from the font at that moment; later resizes keep
        // it.
        if (barHeight == 0) {
            FontMetrics fm;

            fm = g.getFontMetrics();

            int fontheight = fm.getHeight();
            barHeight = (d.height - fontheight);
        }

        // Clears only the interior so the black frame drawn next stays crisp.
        g.clearRect(1, 1, d.width - 2, barHeight);
        g.setColor(Color.black);
        g.drawRect(0, 0, d.width - 1, barHeight);
        g.setColor(getColor());
        // Fills a fraction of the inner width: with interval 1, scale 300, 150 bytes and a canvas
        // 302 wide, 150/300*300 gives 150 pixels.
        g.fillRect(1, 1,
                (int) (bytes / ((double) getInterval() * getRange()) * (d.width - 2)),
                barHeight - 1);
    }

    public synchronized void addMessage(Message m) {
        messages.addElement(m);

        // Iterating a copy lets matching entries be removed from the real vector without
        // disturbing the enumeration.
        Enumeration e = ((Vector) messages.clone()).elements();
        Date d = new Date();
        Calendar c = new GregorianCalendar();
        // Lenient Calendar arithmetic lets the second go negative and roll back: at 12:00:00 with
        // interval 1 the cutoff is 11:59:59.
        c.set(Calendar.SECOND, c.get(Calendar.SECOND) - getInterval());
        d = c.getTime();

        while (e.hasMoreElements()) {
            Message tempm = (Message) e.nextElement();
            // Entries stamped strictly before the cutoff are dropped; an entry exactly at the
            // cutoff is kept.
            if (tempm.gettime().before(d)) {
                messages.removeElement(tempm);
            }
        }
    }

    synchronized int getBytes() {
        int b = 0;
        Date d = new Date();
        Message m;

        Calendar c = new GregorianCalendar();
        c.set(Calendar.SECOND, c.get(Calendar.SECOND) - getInterval());
        d = c.getTime();

        // The same copy-then-remove pattern as addMessage prunes expired entries while summing the
        // live ones.
        Enumeration e = ((Vector) messages.clone()).elements();
        while (e.hasMoreElements()) {
            m = (Message) e.nextElement();
            if (m.gettime().before(d)) {
                messages.removeElement(m);
                continue;
            }
            b += m.getBytes();
        }

        // The max and the scale only grow; a total of 250 over a scale of 200 raises the scale to
        // 300.
        if (b > getMax()) {
            setMax(b);
        }
        if (b > getRange()) {
            setRange(b);
        }

        return b;
    }

    public void setColor(Color c) {
        barcolor = c;
    }

    public Color getColor() {
        return barcolor;
    }

    public void setInterval(int i) {
        interval = i;
    }

    public int getInterval() {
        return interval;
    }

    public void setMax(int i) {
        maxBytes = i;

        // Redraws just the max number in place, but only once paint has recorded its position.
        if (maxPos != 0) {
            String value = String.valueOf(maxBytes);
            Graphics g = getGraphics();
            FontMetrics fm = g.getFontMetrics();
            Dimension d = getSize();

            int widthOfValue = fm.stringWidth(value);
            g.clearRect(maxPos, stringtop, widthOfValue, d.height);
            g.drawString(value, maxPos, d.height - 2);
            g.dispose();

            this.validate();
        }
    }

    public int getMax() {
        return maxBytes;
    }

    public void setRange(int i) {
        // Locks the class rather than the instance because the scale is static and shared by all
        // bars.
        synchronized (BarClass.class) {
            // Rounds up to the next multiple of 100 strictly above i: 0 and 99 give 100, 100 gives
            // 200, and 250 gives 300. A bar on another thread may have raised it further already.
            maxRange = Math.max(maxRange, ((i / 100) + 1) * 100);
        }
        // rangePos, like maxPos, is 0 until the first paint.
        if (rangePos != 0) {
            String range = new String();
            range = String.valueOf(maxRange);
            Graphics g = getGraphics();

            Dimension d = getSize();

            g.clearRect(rangePos, stringtop, d.width, d.height);
            g.drawString(range, rangePos, d.height - 2);
            g.dispose();

            this.validate();
        }
    }

    public int getRange() {
        return maxRange;
    }

    public void run() {
        int value = getBytes();
        boolean done = false;
        Graphics g = null;

        // wait until the canvas can be drawn on
        while (g == null) {
            // getGraphics returns null until the canvas is displayable, so this spins until the
            // frame shows it.
            g = getGraphics();
        }
        FontMetrics fm = g.getFontMetrics();

        // The size and the text width are read once here, so the loop keeps using the dimensions
        // from startup.
        Dimension d = getSize();
        String temp = "000000";
        int widthOfValue = fm.stringWidth(temp);

        while (!done) {
            int b = getBytes();

            // Only a changed total is redrawn, which avoids a repaint every second when the
            // traffic is steady.
            if (value != b) {
                value = b;
                drawBar(g, value);

                String s = String.valueOf(value);
                g.clearRect(currentPos, stringtop, currentPos + widthOfValue, d.height);
                g.drawString(s, currentPos, d.height - 2);
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                System.out.println("BarClass: run(): InterruptedException: " + e.getMessage());
            }
        }
    }
}
