/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, which no package
 * registry serves. It is a Canvas that takes the whole screen, and holds nothing
 * more than GarraRen's GameCanvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added here, unlike Nokia's FullCanvas, which throws.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
