final class LevelQueryThread extends Thread {
	private LevelScreen screen;

	LevelQueryThread(LevelScreen screen) {
		this.screen = screen;
	}

	/**
	 * Queries the level named by the selected bundle's id. Loading is hidden before the result
	 * is checked; a null result does nothing more.
	 */
	public final void run() {
		String levelId = ((TextBundle) LevelScreen.levelBundles
				.elementAt(this.screen.selectedIndex)).id;
		ResourceInfo result = AppController.queryLevel(LevelScreen.accountKey(this.screen),
				((Item) this.screen.selectedItem).text.trim(),
				LevelScreen.currentUser,
				levelId);// 调用 AppController.queryLevel 方法查询关卡

		AppController.instance.hideLoading();
		if (result != null) {
			// Result code "0" starts the level, "3001" shows the error on this screen, and any other
			// code goes to the global error.
			if ("0".equals(result.resultCode)) {
				AppController.levelData = result.name;
				AppController.startLevel();
				AppController.currentLevelId = levelId;
				System.out.println("....................levelId:" + levelId);
				AppController.levelMenu.onOption(levelId);// 处理关卡选项
			} else if ("3001".equals(result.resultCode)) {
				LevelScreen.showError(this.screen, result.errorText);// 调用 showError
																	// 显示错误信息
			} else {
				AppController.showError(result.errorText);
			}
		}
	}
}
