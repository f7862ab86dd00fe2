/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.DirectUtils of the Nokia devices, which no
 * registry serves.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Hands out the DirectGraphics of a MIDP Graphics.
 */
public class DirectUtils {

    /**
     * Nokia's createImage methods are absent.
     */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
