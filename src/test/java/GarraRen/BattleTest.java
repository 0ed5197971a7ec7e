/*
 * Drives two battles through the running game. The first is started by a roaming Actor placed
 * beside the player and is won using each of the four items in turn. The second is started by a
 * story stage and is lost. Each turn follows the same order: press SELECT, wait for the enemy's
 * health to drop, then let enemyHitsBack wait for the counter-blow and for enemyTurn to return to
 * 0 before the next key. Levels and experience are set straight on the shared canvas, so the
 * damage ranges and the level-up text are known in advance.
 */
package GarraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest extends MidletTest {

    @Test
    public void aRoamingEnemyComesNearAndTheBattleIsWon() throws Exception {
        onTheMap();
        canvas.hasSword = 1; // as from stage 10 on
        canvas.playerExp = 3; // level 2 is above 3 points
        canvas.dragonFistExp = 54; // 龙拳 level 4 is above 54
        canvas.swordExp = 16; // 魔剑 level 3 is above 16
        int potions = canvas.spiritPotions;
        int packs = canvas.strengthPacks;
        Actor enemy = canvas.actors[0];
        // Placing the actor 24 pixels right of and below the player is enough for the game loop to
        // start a battle on its own; the test never calls into the battle.
        enemy.chaseX = canvas.playerX + 24;
        enemy.chaseY = canvas.playerY + 24;
        waitForScreen(101);
        assertEquals(30, canvas.currentEvent);
        // Once the battle begins the actor is taken off the map and given a respawnTimer of 100.
        assertEquals("the enemy has left the map", 0, enemy.chasing);
        assertEquals(100, enemy.respawnTimer);
        int life = canvas.enemyHealth;
        assertTrue(life >= 20 && life < 50);

        press(SELECT); // 龙拳
        waitFor("龙拳 hits", 5000, () -> canvas.enemyHealth < life);
        assertTrue("龙拳 at level 1 takes 5 to 10", life - canvas.enemyHealth >= 5 && life - canvas.enemyHealth <= 10);
        // The spirit bar reads 23 after the fist, 24 after the potion and 21 after the sword, so
        // the sword costs 3 here.
        assertEquals(23, canvas.spiritBar);
        enemyHitsBack(3, 5);

        press(RIGHT);
        press(SELECT); // 灵力药水
        waitFor("灵力 is restored", 5000, () -> canvas.spiritBar == 24);
        assertEquals(potions - 1, canvas.spiritPotions);
        enemyHitsBack(3, 5);

        press(RIGHT);
        press(SELECT); // 体力包子
        waitFor("体力 is restored", 5000, () -> canvas.healthBar == 24);
        assertEquals(packs - 1, canvas.strengthPacks);
        enemyHitsBack(3, 5);

        press(RIGHT);
        // Three RIGHT presses from the fist land on item 3, the sword.
        assertEquals(3, canvas.selectedItem);
        int before = canvas.enemyHealth;
        press(SELECT); // 魔剑
        // The sword may finish the enemy, and then a fade starts instead of a visible health drop,
        // so both outcomes end the wait and the range check is skipped.
        waitFor("魔剑 hits", 5000, () -> canvas.enemyHealth != before || canvas.fadeMode != 0);
        assertTrue("魔剑 takes 15 to 20", before - canvas.enemyHealth >= 15 && before - canvas.enemyHealth <= 20 || canvas.fadeMode != 0);
        assertEquals(21, canvas.spiritBar);
        // Keeps pressing SELECT on each player turn until the battle screen fades out, however
        // many blows are still needed.
        while (canvas.screenState == 101 && canvas.fadeMode == 0) {
            if (canvas.enemyTurn == 0) {
                press(SELECT);
            }
            Thread.sleep(20);
        }

        waitForScreen(52);
        String message = canvas.dialogText;
        assertTrue(message, message.startsWith("玩家升级到2级\n降魔剑升级到3级\n龙拳升级到 4级\n"));
        assertEquals(2, canvas.playerLevel);
        assertEquals(3, canvas.swordLevel);
        assertEquals(4, canvas.dragonFistLevel);
        waitFor("the message is typed", 10000, () -> canvas.dialogCharIndex >= message.length());
        press(SELECT);
        waitForScreen(4);
        Thread.sleep(200);
        // Drops are random, so the expected counts add one only when the message names the reward.
        assertEquals(potions - 1 + (message.contains("获得灵力药水") ? 1 : 0), canvas.spiritPotions);
        assertEquals(packs - 1 + (message.contains("获得体力包子") ? 1 : 0), canvas.strengthPacks);
    }

    @Test
    public void theStoryBattleIsLostAndTheGameIsOver() throws Exception {
        onTheMap();
        // The fist's damage lies between this strength and strength + 5; at player level 1 and
        // fist level 1 that gives 5 to 10, the same range checked in the first test.
        int strength = 3 + canvas.playerLevel + canvas.dragonFistLevel;
        // Setting the stage alone is enough for the loop to start this battle, and currentEvent is
        // then 22.
        canvas.storyStage = 8; // the old woman's test
        waitForScreen(101);
        assertEquals(22, canvas.currentEvent);
        assertTrue(canvas.enemyHealth >= 120 && canvas.enemyHealth < 150);
        while (canvas.fadeMode == 0) {
            int life = canvas.enemyHealth;
            press(SELECT); // 龙拳
            waitFor("龙拳 hits", 5000, () -> canvas.enemyHealth < life);
            assertTrue(life - canvas.enemyHealth >= strength && life - canvas.enemyHealth <= strength + 5);
            enemyHitsBack(4, 6);
        }
        // A lost battle passes through screen 6 and then back to the main menu, screen 3.
        waitForScreen(6);
        waitForScreen(3);
    }

    /** Waits for the enemy's blow and checks what it takes; the game is over once 体力 falls below 0. */
    private static void enemyHitsBack(int least, int most) throws InterruptedException {
        int life = canvas.healthBar;
        waitFor("the enemy hits back", 5000, () -> canvas.healthBar < life || canvas.fadeMode != 0);
        // A fade here means the blow ended the game, and pendingItem then holds 6, the screen the
        // lost battle waits for next.
        if (canvas.fadeMode != 0) {
            assertEquals(6, canvas.pendingItem);
            return;
        }
        assertTrue(life - canvas.healthBar >= least && life - canvas.healthBar <= most);
        waitFor("the player's turn", 5000, () -> canvas.enemyTurn == 0);
    }
}
