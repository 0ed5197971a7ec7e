package GarraRen;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode, once per test class (each class runs in a JVM
 * of its own), and drives it with held key presses as a player would.
 */
public abstract class MidletTest {
    /**
     * These are key codes as the device sends them: arrows, select and soft keys are negative, and
     * FIVE is the character code of '5'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, FIVE = 53;

    /**
     * Static fields, shared by every test in the class, since the MIDlet starts only once.
     */
    static GarraRen_2 midlet;
    static GameCanvas canvas;
    static GameLoop loop;
    static DisplayAccess keys;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Runs on a thread of its own, so that the wait below can go on.
        new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "GarraRen.GarraRen_2"})).start();
        waitFor("the MIDlet shows its canvas", 20000, () -> MIDletBridge.getCurrentMIDlet() instanceof GarraRen_2
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        midlet = (GarraRen_2) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The game loop is found among the live threads. If there is none, loop stays null.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof GameLoop) {
                loop = (GameLoop) thread;
            }
        }
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // Fails the test once the time is up, and otherwise polls every 5 ms.
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static void waitForScreen(int screenState) throws InterruptedException {
        waitFor("screen " + screenState + " (now " + canvas.screenState + ")", 30000,
                () -> canvas.screenState == screenState && canvas.fadeMode == 0);
    }

    /** Presses a key, holds it for about two frames and lets it go. */
    static void press(int keyCode) throws InterruptedException {
        keys.keyPressed(keyCode);
        Thread.sleep(120);
        keys.keyReleased(keyCode);
        // The pause after release keeps the next press apart from this one.
        Thread.sleep(60);
    }

    /** Holds a key until the condition holds, then lets it go. */
    static void holdUntil(int keyCode, BooleanSupplier condition) throws InterruptedException {
        keys.keyPressed(keyCode);
        try {
            waitFor("the held key " + keyCode + " takes effect", 10000, condition);
        } finally {
            keys.keyReleased(keyCode);
        }
        Thread.sleep(60);
    }

    /** From the start: the splash screens, the company logo and the story page, to the main menu. */
    static void toMainMenu() throws InterruptedException {
        waitForScreen(1);
        // The left soft key leaves the story page.
        press(LEFT_SOFT);
        waitForScreen(3);
    }

    /** Waits for the next story dialogue and gives its text. */
    static String dialogue() throws InterruptedException {
        waitForScreen(100);
        return canvas.dialogText;
    }

    /** Waits until the story dialogue is typed out, and closes it. */
    static void closeDialogue() throws InterruptedException {
        waitForScreen(100);
        waitFor("the dialogue is typed out", 30000, () -> canvas.dialogCharIndex >= canvas.dialogText.length());
        press(SELECT);
        waitFor("the dialogue closes", 10000, () -> canvas.screenState != 100);
    }

    /** Starts a new game unless the player is already on the map. */
    static void onTheMap() throws InterruptedException {
        if (canvas.screenState != 4) {
            newGame();
        }
    }

    /** 开始游戏 on the main menu, through the camera pan and the opening dialogues, until the player stands at home. */
    static void newGame() throws InterruptedException {
        if (canvas.screenState != 3) {
            toMainMenu();
        }
        // Moves up until the cursor is on 开始游戏 at index 0.
        while (canvas.menuIndex != 0) {
            press(UP);
        }
        press(SELECT);
        // Closes the birth news, then "十六年后…".
        closeDialogue();
        closeDialogue();
        // attackState 1 marks that the player has appeared on the map.
        waitFor("the player appears", 10000, () -> canvas.attackState == 1 && canvas.screenState == 4 && canvas.fadeMode == 0);
    }
}
