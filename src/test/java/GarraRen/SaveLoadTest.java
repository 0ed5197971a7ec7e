/*
 * Saves into slot 1, changes the game, reads the slots back from the record store and loads slot
 * 1. It then checks that the map, stage, position, levels and items are those at the time of
 * saving.
 */
package GarraRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SaveLoadTest extends MidletTest {

    @Test
    public void aSavedGameIsReadBackFromTheRecordStoreAndLoaded() throws Exception {
        onTheMap();
        // The player is moved first, so the saved position differs from the starting one.
        holdUntil(RIGHT, () -> canvas.playerX >= 74);
        canvas.playerLevel = 3; // as after some battles
        canvas.dragonFistLevel = 2;
        canvas.spiritPotions = 5;
        canvas.strengthPacks = 1;
        int x = canvas.playerX;
        int y = canvas.playerY;

        PauseMenuTest.openPauseMenu();
        PauseMenuTest.pick("存储进度");
        PauseMenuTest.choose(202);
        waitFor("the slots", 5000, () -> canvas.menuReady == 1);
        press(DOWN);
        assertEquals(1, canvas.scoreSlot);
        press(SELECT);
        waitFor("the pause menu again", 5000, () -> canvas.screenState == 301 && canvas.menuReady == 1);
        // Index 14 of savedScores holds the save time in seconds, so it must be within ten seconds
        // of now.
        assertTrue("the slot holds the time of saving", Math.abs(canvas.savedScores[14] - System.currentTimeMillis() / 1000) < 10);
        press(RIGHT_SOFT);
        waitForScreen(4);

        // the game goes on, and the slots are read back from the record store
        holdUntil(LEFT, () -> canvas.playerX < x);
        canvas.playerLevel = 1;
        canvas.spiritPotions = 0;
        int[] saved = canvas.savedScores.clone();
        // Clearing the array before loadScores proves the values come from the record store and
        // not from memory.
        Arrays.fill(canvas.savedScores, 0);
        canvas.loadScores();
        assertArrayEquals(saved, canvas.savedScores);

        PauseMenuTest.openPauseMenu();
        PauseMenuTest.pick("读取进度");
        PauseMenuTest.choose(203);
        waitFor("the slots", 5000, () -> canvas.menuReady == 1);
        press(UP);
        assertEquals(0, canvas.scoreSlot);
        press(SELECT);
        Thread.sleep(300);
        // Slot 0 is empty, so SELECT leaves the game on screen 203.
        assertEquals("an empty slot cannot be loaded", 203, canvas.screenState);
        press(DOWN);
        press(SELECT);
        // Loading passes through screen 288 before the map, screen 4, returns.
        waitFor("the saved game", 10000, () -> canvas.screenState == 288);
        waitForScreen(4);
        assertEquals(1, canvas.mapId);
        assertEquals(3, canvas.storyStage);
        assertEquals(x, canvas.playerX);
        assertEquals(y, canvas.playerY);
        assertEquals(3, canvas.playerLevel);
        assertEquals(2, canvas.dragonFistLevel);
        assertEquals(5, canvas.spiritPotions);
        assertEquals(1, canvas.strengthPacks);
    }
}
