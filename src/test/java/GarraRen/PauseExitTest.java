/*
 * Chooses 退出游戏 in the pause menu and checks that the game loop thread ends and the MIDlet's
 * context is gone.
 */
package GarraRen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseExitTest extends MidletTest {

    @Test
    public void exitInThePauseMenuDestroysTheMidlet() throws Exception {
        onTheMap();
        PauseMenuTest.openPauseMenu();
        PauseMenuTest.pick("退出游戏");
        press(SELECT);
        // The join allows up to ten seconds before isAlive is checked.
        loop.join(10000);
        assertFalse("the game loop has ended", loop.isAlive());
        assertNull("the MIDlet's context is destroyed", MIDletBridge.getMIDletContext(midlet));
    }
}
