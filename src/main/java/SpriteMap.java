/*
 * Loads a sprite sheet from a binary resource and draws composed sprites from it. load reads frame
 * sizes, optional frame-number remap tables, per-sequence part lists, offset sets and palettes,
 * then decodes every frame image once per palette. paintSequence and measureSequence share one
 * loop that walks a sequence's parts, remaps each frame through indexMap when mapIndex selects a
 * table, mirrors offsets for flips and accumulates a bounding box. drawFrame folds a part's
 * orientation and the flip flags into the transform value passed to LevelCanvas.graphics.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteMap {
    /**
     * Offset sets of {x, y} short pairs, in the order load reads them.
     */
    short[][][] partOffsets;
    /**
     * Per sequence, optional four-short records; an entry stays null when its extra count is zero.
     */
    short[][][] extraParts;
    /**
     * {width, height} of each frame image, indexed by frame number.
     */
    short[][] frameBounds;
    /**
     * 1-based selector into indexMap; 0 or a value past the table count leaves frame numbers
     * unmapped.
     */
    byte mapIndex;
    /**
     * Images used for drawing; load points this at the base-colour row of frameSets.
     */
    Image[] frames;
    /**
     * Row 0 holds images decoded with the base colours, row p + 1 the images decoded with palette
     * p.
     */
    private Image[][] frameSets;
    /**
     * Per sequence, parts stored as {frame, transform, x offset, y offset}.
     */
    short[][][] frameParts;
    /**
     * Per remap table, a full frame-number lookup; null when the resource declares no tables.
     */
    short[][] indexMap;

    public SpriteMap(String resource) {
        this.load(resource);
    }

    /**
     * Draws one frame image at x, y after folding the flip flags into its orientation.
     */
    void drawFrame(int frameIndex, int x, int y, int orientation, Graphics g, boolean flipH, boolean flipV) {
        // Below 4 a horizontal flip toggles bit value 2 and a vertical flip bit value 1; from 4 up
        // the roles swap, so flipH turns 0 into 2 and 4 into 5.
        if (flipH) {
            orientation ^= orientation < 4 ? 2 : 1;
        }
        if (flipV) {
            orientation ^= orientation < 4 ? 1 : 2;
        }
        int rotation = 0;
        // Maps the orientation to the transform value given to LevelCanvas.graphics; values outside
        // 0-7 leave it at 0.
        switch (orientation) {
            case 0:
                rotation = 0;
                break;
            case 1:
                rotation = 16384;
                break;
            case 2:
                rotation = 8192;
                break;
            case 3:
                rotation = 180;
                break;
            case 4:
                rotation = 16474;
                break;
            case 5:
                rotation = 270;
                break;
            case 6:
                rotation = 90;
                break;
            case 7: {
                rotation = 8282;
            }
        }
        // The Graphics argument is never used here; drawing always goes through
        // LevelCanvas.graphics with anchor 0.
        LevelCanvas.graphics.drawImage(this.frames[frameIndex], x, y, 0, rotation);
    }

    /**
     * Draws every part of sequence frameIndex relative to x, y and returns the same box
     * measureSequence would give.
     */
    int[] paintSequence(int frameIndex, int x, int y, Graphics g, boolean flipH, boolean flipV) {
        return paintAndMeasure(frameIndex, x, y, g, flipH, flipV, true);
    }

    /**
     * Returns the bounding box of a frame sequence without rendering it.
     *
     * @return int[4]: {offsetX, offsetY, width, height}, where offsetX/offsetY are the
     *         top-left corner of the bounding rect relative to the paint position.
     */
    int[] measureSequence(int frameIndex, boolean flipH, boolean flipV) {
        // Origin 0, 0 makes the box relative; with paint false drawFrame is never called, so the
        // null Graphics goes no further.
        return paintAndMeasure(frameIndex, 0, 0, null, flipH, flipV, false);
    }

    /**
     * Core loop: calculates the bounding box of all parts in a frame sequence.
     * If {@code paint} is true, also calls drawFrame() on each part.
     */
    private int[] paintAndMeasure(int frameIndex, int x, int y, Graphics g, boolean flipH, boolean flipV, boolean paint) {
        // The box is seeded by the first part, so an empty sequence returns {0, 0, 0, 0}.
        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;

        for (int i = 0; i < this.frameParts[frameIndex].length; ++i) {
            int transform = this.frameParts[frameIndex][i][1];
            short actualFrame = this.frameParts[frameIndex][i][0];

            // Remaps only when mapIndex names a table from 1 to indexMap.length; mapIndex 0 keeps
            // the stored frame number.
            if (this.indexMap != null && this.indexMap.length > 0 && this.mapIndex > 0 && this.mapIndex <= this.indexMap.length) {
                actualFrame = this.indexMap[this.mapIndex - 1][actualFrame];
            }

            // For transforms 4 to 7 the part's stored width and height trade places before use.
            boolean rotated = isRotated(transform);
            short partWidth = rotated ? this.frameBounds[actualFrame][1] : this.frameBounds[actualFrame][0];
            short partHeight = rotated ? this.frameBounds[actualFrame][0] : this.frameBounds[actualFrame][1];

            // A flip mirrors the part about the origin: x offset 3 with width 10 gives -13, so the
            // part spans -13 to -3 instead of 3 to 13.
            int screenX = flipH ? (-this.frameParts[frameIndex][i][2] - partWidth) : this.frameParts[frameIndex][i][2];
            int screenY = flipV ? (-this.frameParts[frameIndex][i][3] - partHeight) : this.frameParts[frameIndex][i][3];

            if (paint) {
                // The mirrored position and the flip flags are both passed on, so the image itself
                // is flipped as well as moved.
                this.drawFrame(actualFrame, x + screenX, y + screenY, transform, g, flipH, flipV);
            }

            // Parts at (0, 0) sized 10x10 and (-5, 2) sized 4x20 give min (-5, 0), max (10, 22),
            // returned as {-5, 0, 15, 22}.
            if (i == 0) {
                minX = screenX;
                minY = screenY;
                maxX = screenX + partWidth;
                maxY = screenY + partHeight;
            } else {
                minX = Math.min(minX, screenX);
                minY = Math.min(minY, screenY);
                maxX = Math.max(maxX, screenX + partWidth);
                maxY = Math.max(maxY, screenY + partHeight);
            }
        }

        return new int[]{minX, minY, maxX - minX, maxY - minY};
    }

    /**
     * Returns true for the transforms that swap width and height.
     */
    private static boolean isRotated(int transform) {
        return transform == 5 || transform == 4 || transform == 7 || transform == 6;
    }

    /**
     * Reads the resource in one fixed order; any exception is caught and printed, and the fields
     * assigned before it keep their values.
     */
    public void load(String resource) {
        try {
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(resource));
            short frameCount = dis.readShort();
            this.frameBounds = new short[frameCount][2];
            for (int i = 0; i < frameCount; ++i) {
                this.frameBounds[i][0] = dis.readShort();
                this.frameBounds[i][1] = dis.readShort();
            }
            // The table count is a signed byte, so only 1 to 127 tables are read; zero or negative
            // leaves indexMap null.
            byte mapCount = dis.readByte();
            if (mapCount > 0) {
                this.indexMap = new short[mapCount][frameCount];
                for (int i = 0; i < mapCount; ++i) {
                    short replacementCount = dis.readShort();
                    // Each table starts as identity so frames without a replacement map to
                    // themselves, then the from/to pairs override single entries.
                    for (int m = 0; m < frameCount; ++m) {
                        this.indexMap[i][m] = (short) m;
                    }
                    for (int r = 0; r < replacementCount; ++r) {
                        short from = dis.readShort();
                        short to = dis.readShort();
                        this.indexMap[i][from] = to;
                    }
                }
            }
            short sequenceCount = dis.readShort();
            this.frameParts = new short[sequenceCount][][];
            this.extraParts = new short[sequenceCount][][];
            for (int s = 0; s < sequenceCount; ++s) {
                // Part counts are signed bytes, so a sequence holds at most 127 parts.
                byte partCount = dis.readByte();
                this.frameParts[s] = new short[partCount][4];
                for (int p = 0; p < partCount; ++p) {
                    this.frameParts[s][p][0] = dis.readShort();
                    this.frameParts[s][p][1] = dis.readShort();
                    this.frameParts[s][p][2] = dis.readShort();
                    this.frameParts[s][p][3] = dis.readShort();
                }
                byte extraCount = dis.readByte();
                if (extraCount > 0) {
                    this.extraParts[s] = new short[extraCount][4];
                    for (int e = 0; e < extraCount; ++e) {
                        this.extraParts[s][e][0] = dis.readShort();
                        this.extraParts[s][e][1] = dis.readShort();
                        this.extraParts[s][e][2] = dis.readShort();
                        this.extraParts[s][e][3] = dis.readShort();
                    }
                }
            }
            short offsetSetCount = dis.readShort();
            this.partOffsets = new short[offsetSetCount][][];
            for (int o = 0; o < offsetSetCount; ++o) {
                byte offsetCount = dis.readByte();
                this.partOffsets[o] = new short[offsetCount][2];
                for (int p = 0; p < offsetCount; ++p) {
                    this.partOffsets[o][p][0] = dis.readShort();
                    this.partOffsets[o][p][1] = dis.readShort();
                }
            }
            // Colour and palette counts are masked to 0 to 255, unlike the signed counts above.
            int colorCount = dis.readByte() & 0xFF;
            int[] baseColors = new int[colorCount];
            for (int i = 0; i < colorCount; ++i) {
                baseColors[i] = dis.readInt();
            }
            int paletteCount = dis.readByte() & 0xFF;
            int[][] paletteData = new int[paletteCount][colorCount];
            for (int p = 0; p < paletteCount; ++p) {
                for (int c = 0; c < colorCount; ++c) {
                    paletteData[p][c] = dis.readInt();
                }
            }
            // One image row per palette plus the base row, so memory grows with the palette count.
            this.frameSets = new Image[paletteCount + 1][frameCount];
            for (int f = 0; f < frameCount; ++f) {
                // Each frame's pixel data is length-prefixed and decoded once per row, using the
                // frame's width and height from frameBounds.
                short dataLength = dis.readShort();
                byte[] encodedData = new byte[dataLength];
                dis.readFully(encodedData);
                this.frameSets[0][f] = LevelCanvas.decodeImage(baseColors, encodedData, this.frameBounds[f][0], this.frameBounds[f][1]);
                for (int p = 0; p < paletteCount; ++p) {
                    this.frameSets[p + 1][f] = LevelCanvas.decodeImage(paletteData[p], encodedData, this.frameBounds[f][0], this.frameBounds[f][1]);
                }
            }
            // Drawing uses the base-colour images unless frames is pointed at another row.
            this.frames = this.frameSets[0];
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
