/**
 * Runs a level query for the fixed level id "0" on a worker thread, using the screen's account
 * key, the trimmed text of its selected item and the current user.
 */
final class DefaultLevelQueryThread extends Thread {
	private LevelScreen screen;

	DefaultLevelQueryThread(LevelScreen screen) {
		this.screen = screen;
	}

	/**
	 * Same flow as LevelQueryThread, but always queries level "0" instead of a bundle's id.
	 */
	public final void run() {
		String levelId = "0";
		ResourceInfo result = AppController.queryLevel(LevelScreen.accountKey(this.screen),
				((Item) this.screen.selectedItem).text.trim(),
				LevelScreen.currentUser, levelId);
		AppController.instance.hideLoading();
		// Loading is hidden first; a null result ends here, "3001" goes to the screen's error and
		// other codes to the global error.
		if (result != null) {
			if ("0".equals(result.resultCode)) {
				AppController.levelData = result.name;
				AppController.startLevel();
				AppController.currentLevelId = levelId;
				System.out.println("....................levelId:" + levelId);
				AppController.levelMenu.onOption(levelId);
			} else if ("3001".equals(result.resultCode)) {
				LevelScreen.showError(this.screen, result.errorText);
			} else {
				AppController.showError(result.errorText);
			}
		}
	}
}
