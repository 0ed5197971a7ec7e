/*
 * Opens 帮助 and then 寻宝行动 from the main menu and checks each page's text, its scrolling and the
 * right soft key back to the menu.
 */
package GarraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuPagesTest extends MidletTest {

    @Test
    public void helpAndTreasureHuntPagesShowScrollAndReturnToTheMenu() throws Exception {
        toMainMenu();
        // Two DOWN presses from 开始游戏 reach 帮助; one more reaches 寻宝行动.
        press(DOWN);
        press(DOWN);
        assertEquals("帮助", canvas.menuItems[canvas.menuIndex]);
        readPage(canvas.helpText);

        press(DOWN);
        assertEquals("寻宝行动", canvas.menuItems[canvas.menuIndex]);
        readPage(canvas.creditsText);
    }

    private static void readPage(String text) throws InterruptedException {
        press(SELECT);
        waitForScreen(5);
        assertEquals(text, canvas.dialogText);
        // The text appears one character at a time, hence the long wait.
        waitFor("the whole page is typed", 60000, () -> canvas.dialogCharIndex >= text.length());
        int bottom = canvas.dialogScrollY;
        press(UP);
        // A larger dialogScrollY shows earlier text, so UP must raise it from the bottom of the
        // page.
        assertTrue("up scrolls the page back", canvas.dialogScrollY > bottom);
        int top = canvas.dialogScrollY;
        press(DOWN);
        assertTrue("down scrolls the page on", canvas.dialogScrollY < top);
        press(RIGHT_SOFT);
        waitForScreen(3);
    }
}
