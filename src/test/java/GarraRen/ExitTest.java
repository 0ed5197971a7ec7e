/*
 * Picks 退出 on the main menu and checks that the GameLoop thread stops and that MicroEmulator no
 * longer holds a context for the MIDlet or keeps it as the current one.
 */
package GarraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletTest {

    @Test
    public void exitOnTheMainMenuDestroysTheMidlet() throws Exception {
        toMainMenu();
        // The menu wraps around, so one UP from 开始游戏 reaches 退出.
        press(UP);
        assertEquals("退出", canvas.menuItems[canvas.menuIndex]);
        press(SELECT);
        // The join gives the loop up to five seconds to finish; isAlive below then tells whether
        // it did.
        loop.join(5000);
        assertFalse("the game loop has ended", loop.isAlive());
        assertNull("the MIDlet's context is destroyed", MIDletBridge.getMIDletContext(midlet));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
