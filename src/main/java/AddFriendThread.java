/**
 * Runs the add-friend search off the canvas thread: the players found are shown in state 53, or
 * an error says nobody was found.
 */
final class AddFriendThread extends Thread {
	private AddFriendScreen screen;

	AddFriendThread(AddFriendScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		// The search runs on this thread. Loading is hidden only after it returns, so the bar
		// stays up for the whole request.
		AppController.searchResults = AppController.searchPlayers(this.screen.phoneField.text, this.screen.nicknameField.text);
		AppController.hideLoading();
		if (AppController.searchResults.size() > 0) {
			// searchResults is set before state 53 is asked for, so the list built there finds it.
			AppController.state.pending = 53;
		} else {
			AppController.showError("没有找到该用户");
		}
	}
}
