/*
 * Runs the game as a MIDlet. The constructor builds the canvas on this MIDlet's display and a loop
 * that drives that canvas and keeps a reference back to the MIDlet. The platform then calls
 * startApp, pauseApp and destroyApp, and exit runs the same teardown before notifying the
 * platform.
 */
package GarraRen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GarraRen_2 extends MIDlet implements CommandListener {
    
    private Display display;
    private GameCanvas canvas;
    private GameLoop loop;
    /**
     * Set by pauseApp and read by startApp; once it is true, a later startApp only repaints.
     */
    boolean paused = false;
    
    public GarraRen_2() {
        super();
        
        display = Display.getDisplay(this);
        canvas = new GameCanvas(display);
        loop = new GameLoop(canvas, this);
    }

    public void checkState() throws MIDletStateChangeException {
    }

    public void startApp() throws MIDletStateChangeException {
        canvas.requestRepaint();
        // the loop is started only on the first launch, not when resuming
        if (!paused) {
            loop.start();
        }
    }

    public void pauseApp() {
        paused = true;
        notifyPaused();
    }
    
    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        canvas.updateHints();
    }
    
    public void commandAction(Command command, Displayable displayable) {
    }
    
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
