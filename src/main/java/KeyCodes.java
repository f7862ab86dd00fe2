/**
 * The bits Game.mapKey gives each key in LevelCanvas.keysDown; CONFIRM and CANCEL are the left and
 * right soft keys.
 */
public interface KeyCodes {
    /**
     * Each key has its own bit, so several held keys fit in one int and are tested with &. The
     * value 1 is not used.
     */
    int UP = 2, DOWN = 4, LEFT = 8, RIGHT = 16, FIRE = 32, CONFIRM = 64, CANCEL = 128;
}
