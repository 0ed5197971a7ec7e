/*
 * Records the screens from start-up to the story page, then checks the main menu's order and that
 * it wraps on both keys.
 */
package GarraRen;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest extends MidletTest {

    @Test
    public void splashScreensLogoAndStoryPageLeadToTheMainMenu() throws Exception {
        List<Integer> screens = new ArrayList<>();
        // Only changes of screenState are kept, so the list must read -2, -1, 0 and then 1.
        screens.add(canvas.screenState);
        waitFor("the story page", 20000, () -> {
            if (canvas.screenState != screens.get(screens.size() - 1)) {
                screens.add(canvas.screenState);
            }
            return canvas.screenState == 1;
        });
        assertEquals(Arrays.asList(-2, -1, 0, 1), screens);
        assertEquals(canvas.storyText, canvas.dialogText);
        // More than 20 characters shown means the story text is being typed out.
        waitFor("the story page types its text", 5000, () -> canvas.dialogCharIndex > 20);

        press(LEFT_SOFT);
        waitForScreen(3);
        assertEquals("开始游戏", canvas.menuItems[canvas.menuIndex]);
        List<String> seen = new ArrayList<>();
        // Five DOWN presses pass every item and come back to 开始游戏, so the menu holds five items.
        for (int i = 0; i < 5; i++) {
            press(DOWN);
            seen.add(canvas.menuItems[canvas.menuIndex]);
        }
        assertEquals(Arrays.asList("读取进度", "帮助", "寻宝行动", "退出", "开始游戏"), seen);
        press(UP);
        assertEquals("退出", canvas.menuItems[canvas.menuIndex]);
    }
}
