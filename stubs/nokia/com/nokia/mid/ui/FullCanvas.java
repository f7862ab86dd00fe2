/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas of the Nokia devices, which no
 * registry serves: a MIDP Canvas in full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that covers the whole screen.
 */
public abstract class FullCanvas extends Canvas {

    /**
     * Unlike Nokia's FullCanvas, addCommand and setCommandListener do not throw here.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
