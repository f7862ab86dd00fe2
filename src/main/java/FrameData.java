/**
 * Plain public holder for dimensions and tile, flag, index and animation arrays.
 */
public class FrameData {
    public int width;
    public int height;
    public short[][] tileData;
    public short[][] tileFlags;
    public short[] tileIndices;
    public short[][][] animationFrames;
}
