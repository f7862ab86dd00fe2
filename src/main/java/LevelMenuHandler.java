/*
 * Turns option "0" into a level start on the shared Game. Selections below 5 copy the level's item
 * ids into a new Vector. Higher selections take the level from extraLevels with an empty item
 * list. Flags, session and scene are then reset in that order.
 */
import java.util.Vector;

/**
 * On option "0": loads the data of the selected level, resets the level flags
 * and switches to state 40.
 */
class LevelMenuHandler implements OptionHandler {
    private final Game game;

    LevelMenuHandler(Game game) {
        this.game = game;
    }

    @Override
    public void onOption(String id) {
        if (id.equals("0")) {
            if (game.selectedLevel < 5) {
                game.currentLevel = game.levels[game.selectedLevel];
                game.levelItems = new Vector<>();
                for (int i = 0; i < game.levelItemIds[game.selectedLevel].length; ++i) {
                    game.levelItems.addElement(new int[]{game.levelItemIds[game.selectedLevel][i]});
                }
            } else {
                // Selection 6 picks extraLevels[1]; no item ids exist for these levels.
                game.currentLevel = game.extraLevels[game.selectedLevel - 5];
                game.levelItems = new Vector();
            }
            Game.levelFlags = new byte[9];
            game.session.reset();
            game.setScene(40);
        }
    }
}
