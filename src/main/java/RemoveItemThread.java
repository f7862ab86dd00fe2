final class RemoveItemThread extends Thread {
	private ItemScreen screen;

	RemoveItemThread(ItemScreen screen) {
		this.screen = screen;
	}

	/**
	 * The list is removed, then re-added so it ends up last in items, and the loading screen is
	 * hidden at the end.
	 */
	public final void run() {
		ItemScreen.beforeRemove(this.screen);// 调用 beforeRemove 方法
		((ItemContainer)this.screen).items.removeElement(this.screen.listView);// 从物品容器中移除列表视图
		ItemScreen.afterRemove(this.screen);// 调用 afterRemove 方法
		this.screen.addItem(this.screen.listView);// 将列表视图重新添加到屏幕
		this.screen.listView.focused = true;// 设置列表视图为焦点状态
		this.screen.listView.show();// 显示列表视图
		AppController.instance.hideLoading();// 隐藏加载界面
	}
}
