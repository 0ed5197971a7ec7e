/*
 * Plays the start of a new game with held keys only. It follows the opening pan and dialogues, the
 * walls that stop the player, a talk started with FIVE and one started with the right soft key,
 * checking storyStage after each talk and the tiles opened by the last.
 */
package GarraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends MidletTest {

    @Test
    public void theStoryOpensAndThePlayerWalksAndTalksItOn() throws Exception {
        toMainMenu();
        press(SELECT);
        waitFor("the camera pans down map 1", 10000, () -> canvas.screenState == 54);
        assertEquals(DialogueLines.birthNewsDialogue, dialogue());
        assertEquals(1, canvas.mapId);
        // When the first dialogue shows, the pan has reached cameraY 352.
        assertEquals(352, canvas.cameraY);
        closeDialogue();
        assertEquals("十六年后…", dialogue());
        closeDialogue();
        waitFor("the player appears", 10000, () -> canvas.attackState == 1);
        assertEquals(34, canvas.playerX);
        assertEquals(432, canvas.playerY);

        // the fence of the home stops the player walking right
        holdUntil(RIGHT, () -> canvas.playerX >= 90);
        // The pause checks that the player stays at x 90 after the key is let go.
        Thread.sleep(300);
        assertEquals(90, canvas.playerX);
        // up one tile, then facing left the father stands in the way
        holdUntil(UP, () -> canvas.playerY <= 424);
        holdUntil(LEFT, () -> canvas.poseIndex == 0);
        Thread.sleep(300);
        assertEquals(90, canvas.playerX);

        // FIVE starts the talk with the person faced, here moving storyStage to 4.
        press(FIVE);
        assertEquals(DialogueLines.fatherDragonWarningDialogue, dialogue());
        assertEquals(4, canvas.storyStage);
        closeDialogue();
        assertEquals("第二天龙拜别双亲,亲了亲年幼的妹妹，离开了家门……", dialogue());
        closeDialogue();
        waitForScreen(4);
        assertEquals(5, canvas.storyStage);

        // the gate of the home stands open: out through it and up to the old man
        holdUntil(UP, () -> canvas.playerY / 16 == 22);
        holdUntil(RIGHT, () -> (canvas.playerX - 8) / 16 == 7);
        holdUntil(UP, () -> canvas.playerY / 16 == 21);
        // Both ends must fall in tile 13: (x - 8) / 16 == 13 holds for x 216 to 231 and (x + 2) /
        // 16 == 13 for x 206 to 221, so x ends between 216 and 221.
        holdUntil(RIGHT, () -> (canvas.playerX - 8) / 16 == 13 && (canvas.playerX + 2) / 16 == 13);
        holdUntil(UP, () -> canvas.playerY / 16 == 20);
        Thread.sleep(300);
        assertEquals("the old man stands in the way", 20, canvas.playerY / 16);
        // The right soft key also starts a talk, this time taking storyStage to 6.
        press(RIGHT_SOFT);
        assertEquals(DialogueLines.npc19QuestDialogue, dialogue());
        assertEquals(6, canvas.storyStage);
        assertTrue("the road south opens", canvas.tileMap[8][25] == 0 && canvas.tileMap[20][28] == 0);
        closeDialogue();
    }
}
