/**
 * Handles a tab-0 page change: refetches through FriendHomeScreen.refreshGameList, swaps in a
 * rebuilt list, focuses and shows it, then hides loading.
 */
final class RemoveItemThread extends Thread {
	private FriendHomeScreen screen;

	RemoveItemThread(FriendHomeScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		FriendHomeScreen.refreshGameList(this.screen);
		this.screen.items.removeElement(this.screen.gameListView);// 从物品容器中移除列表视图
		this.screen.buildGameList();
		this.screen.addItem(this.screen.gameListView);// 将列表视图重新添加到屏幕
		this.screen.gameListView.focused = true;// 设置列表视图为焦点状态
		this.screen.gameListView.show();// 显示列表视图
		AppController.instance.hideLoading();// 隐藏加载界面
	}
}
