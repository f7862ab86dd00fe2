/*
 * Stand-in for the Nokia UI API interface com.nokia.mid.ui.DirectGraphics of the Nokia devices,
 * which no registry serves: only drawImage, drawn through MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws images flipped and turned by Nokia manipulation values: FLIP_HORIZONTAL 8192,
 * FLIP_VERTICAL 16384 and ROTATE_90/180/270 (counter-clockwise degrees), which add up.
 */
public class DirectGraphics {
    /** MIDP transforms for 0, 1, 2 and 3 clockwise quarter turns, unmirrored and mirrored. */
    private static final int[] TURNS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
    private static final int[] MIRRORED_TURNS = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90,
            Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    private final Graphics g;

    /**
     * Only drawImage here; the Nokia interface also declares setARGBColor and triangle, polygon
     * and pixel drawing.
     */
    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * The image is flipped first, then turned; a vertical flip is a horizontal one turned half
     * way round.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int turns = (360 - manipulation % 8192) % 360 / 90;
        boolean mirror = (manipulation & 8192) != 0;
        if ((manipulation & 16384) != 0) {
            mirror = !mirror;
            turns = (turns + 2) % 4;
        }
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                (mirror ? MIRRORED_TURNS : TURNS)[turns], x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
