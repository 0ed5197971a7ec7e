/*
 * Each map test sets a stage through stage(), then walks the player with walkTo or walkToFace.
 * walkToFace moves the player to where the goal was reached, so every later stage is searched from
 * that spot. canFace only searches and leaves the player where it stands, so it can check that a
 * person is still out of reach. walk is a breadth-first search over 8-pixel steps, tested with the
 * canvas's own isWalkable, and faces turns a tile number into a goal.
 */
package GarraRen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiPredicate;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/**
 * For each map, through the game's own loadMap, applyStageEvents and isWalkable: at each stage where the
 * player must act, the person or place the story needs can be reached from where the player stands, and
 * the ones whose turn has not come cannot. Runs on a canvas and a story of its own, beside the running game.
 */
public class MapsTest extends MidletTest {
    private GameCanvas map;
    private GameLoop story;

    @Before
    public void newCanvas() {
        // loadSceneImages is called on the new canvas before the GameLoop is built around it.
        map = new GameCanvas(Display.getDisplay(midlet));
        map.loadSceneImages();
        story = new GameLoop(map, midlet);
    }

    @Test
    public void map1() {
        stage(3);
        assertFalse("the home is closed", canFace(19));
        walkToFace(16);
        stage(5);
        assertFalse(canFace(20));
        walkToFace(19);
        stage(6);
        assertFalse(canFace(22));
        walkToFace(20);
        stage(7);
        walkToFace(22);
        stage(11);
        walkToFace(20);
        stage(18);
        assertFalse("the home is closed again", canFace(20));
        walkToFace(16);
    }

    @Test
    public void map2() {
        stage(20);
        assertTrue(map.mapId == 2);
        // The dragon's tile 25 must stay out of reach at stages 21, 22 and 23.
        for (int stage = 21; stage <= 23; stage++) {
            stage(stage);
            assertFalse("the dragon is out of reach at stage " + stage, canFace(25));
        }
        // Going back to stage 21 applies that stage's events again, so the path to the monster,
        // tile 23, is searched as the map then stands.
        stage(21);
        walkToFace(23);
        stage(25);
        walkToFace(25);
    }

    @Test
    public void map3() {
        stage(33);
        assertTrue(map.mapId == 3);
        assertFalse("the hunter's yard is closed", canFace(27));
        stage(34);
        walkToFace(27);
        // A point counts as outside when it lies above y 80 or right of x 80.
        BiPredicate<Integer, Integer> out = (x, y) -> y < 80 || x > 80;
        assertFalse("no way out before the hunter has spoken", walk(out) != null);
        stage(35);
        assertFalse(canFace(28));
        walkTo(out);
        stage(36);
        walkToFace(28);
        stage(40);
        walkTo((x, y) -> x < 320);
    }

    @Test
    public void aThirdEnemyOnThePlayersTile() {
        stage(3);
        Actor enemy = map.actors[2];
        // Actor 2 is put on the player's very spot, and the occupancy is rebuilt, so that both the
        // player's and the actor's moves are checked with the other inside the same tile.
        enemy.chasing = 1;
        enemy.chaseX = map.playerX;
        enemy.chaseY = map.playerY;
        map.rebuildOccupancy();
        assertTrue("the player may move within its tile", map.isWalkable(map.playerX, map.playerY));
        assertTrue("the enemy may move within its tile", map.canOccupy(map.playerX, map.playerY, 2));
    }

    private void stage(int stage) {
        // applyStageEvents reads storyStage, so the stage must be set first; it can also switch
        // maps, which map2 and map3 check through mapId.
        map.storyStage = stage;
        story.applyStageEvents();
    }

    private boolean canFace(int tile) {
        return walk(faces(tile)) != null;
    }

    private void walkToFace(int tile) {
        walkTo(faces(tile));
    }

    private void walkTo(BiPredicate<Integer, Integer> goal) {
        int[] at = walk(goal);
        assertNotNull("no way from (" + map.playerX + "," + map.playerY + ") at stage " + map.storyStage, at);
        map.playerX = at[0];
        map.playerY = at[1];
    }

    private BiPredicate<Integer, Integer> faces(int tile) {
        return (x, y) -> {
            // The player's tile column is taken from x - 8; for example x 90 gives (90 - 8) / 16 =
            // 5.
            int tileX = (x - 8) / 16;
            int tileY = y / 16;
            return is(tileX - 1, tileY, tile) || is(tileX + 1, tileY, tile) || is(tileX, tileY - 1, tile) || is(tileX, tileY + 1, tile);
        };
    }

    private boolean is(int tileX, int tileY, int tile) {
        // tileMap is indexed [column][row], and cells outside it never match.
        return tileX >= 0 && tileY >= 0 && tileX < map.tileMap.length && tileY < map.tileMap[0].length && map.tileMap[tileX][tileY] == tile;
    }

    /** Where the player can walk from where it stands, 8 pixels a step as GameLoop moves it, until the goal. */
    private int[] walk(BiPredicate<Integer, Integer> goal) {
        Set<Long> seen = new HashSet<>();
        ArrayDeque<int[]> next = new ArrayDeque<>();
        next.add(new int[] {map.playerX, map.playerY});
        while (!next.isEmpty()) {
            int[] at = next.poll();
            // x is packed into the high 32 bits and y into the low 32, so each position is
            // expanded only once.
            if (!seen.add(((long) at[0] << 32) | at[1])) {
                continue;
            }
            if (goal.test(at[0], at[1])) {
                return at;
            }
            for (int[] step : new int[][] {{-8, 0}, {8, 0}, {0, -8}, {0, 8}}) {
                int x = at[0] + step[0];
                int y = at[1] + step[1];
                // A step is kept only when both x and x + 10 pass isWalkable.
                if (map.isWalkable(x, y) && map.isWalkable(x + 10, y)) {
                    next.add(new int[] {x, y});
                }
            }
        }
        return null;
    }
}
