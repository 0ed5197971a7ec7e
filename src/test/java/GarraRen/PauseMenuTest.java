/*
 * Checks that the pause menu's sub-screens return to it and that the right soft key goes back to
 * the map. It also checks that hiding the canvas freezes the game until that key is pressed.
 * openPauseMenu, pick and choose are shared with the save and exit tests.
 */
package GarraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseMenuTest extends MidletTest {

    @Test
    public void statusAndHelpComeBackToThePauseMenuAndBackReturnsToTheMap() throws Exception {
        onTheMap();
        int x = canvas.playerX;
        openPauseMenu();
        assertEquals("玩家状态", canvas.pauseMenuItems[canvas.pauseSelection]);
        // Screen 201 opens for 玩家状态; choose waits until menuReady is no longer 2.
        choose(201);
        press(SELECT);
        waitFor("the pause menu again", 5000, () -> canvas.screenState == 301 && canvas.menuReady == 1);

        pick("帮助");
        choose(204);
        assertEquals(canvas.helpText, canvas.dialogText);
        press(SELECT);
        waitFor("the pause menu again", 5000, () -> canvas.screenState == 301 && canvas.menuReady == 1);

        press(RIGHT_SOFT);
        waitForScreen(4);
        // Moving right shows that map input works again after leaving the menu.
        holdUntil(RIGHT, () -> canvas.playerX > x);
    }

    @Test
    public void hidingPausesTheGameAndTheRightSoftKeyResumesIt() throws Exception {
        onTheMap();
        int x = canvas.playerX;
        int y = canvas.playerY;
        // Showing another Displayable hides the canvas, which sets paused.
        Display.getDisplay(midlet).setCurrent(new Form("来电"));
        waitFor("the game pauses", 5000, () -> canvas.paused);
        Display.getDisplay(midlet).setCurrent(canvas);
        // Once the canvas is shown again, animTick and playerX must both stay put while RIGHT is
        // pressed, until the right soft key resumes the game.
        int tick = canvas.animTick;
        press(RIGHT);
        Thread.sleep(300);
        assertEquals("the game stands still", tick, canvas.animTick);
        assertEquals(x, canvas.playerX);

        press(RIGHT_SOFT);
        waitFor("the game runs again", 5000, () -> canvas.animTick > tick);
        assertEquals(4, canvas.screenState);
        assertEquals(y, canvas.playerY);
        holdUntil(RIGHT, () -> canvas.playerX > x);
        // The game must be running again for the held key to move the player.
        assertTrue(canvas.attackState > 0);
    }

    static void openPauseMenu() throws InterruptedException {
        press(LEFT_SOFT);
        waitFor("the pause menu", 5000, () -> canvas.screenState == 301 && canvas.menuReady == 1);
    }

    static void pick(String item) throws InterruptedException {
        // Moves the selection up until it rests on the named item.
        while (!item.equals(canvas.pauseMenuItems[canvas.pauseSelection])) {
            press(UP);
        }
    }

    static void choose(int screenState) throws InterruptedException {
        press(SELECT);
        waitFor("screen " + screenState, 5000, () -> canvas.screenState == screenState && canvas.menuReady != 2);
    }
}
