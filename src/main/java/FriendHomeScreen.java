/*
 * Shows another user's page: a header with their nickname, display name and an add-friend button,
 * a two-tab bar, and one of two paged lists below it. Focus is moved by hand between the header
 * menu, the tab bar and the list on show, and onShow routes GameState key values to whichever
 * holds it. The tab-0 list is built from notes fetched in the constructor. The tab-1 list holds
 * entries with download links and is first loaded through RefreshThread when tab 1 is chosen. Page
 * buttons change gamePage or friendPage and start a worker thread to refetch and rebuild.
 * currentUser must be set before construction.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FriendHomeScreen extends MenuScreen {

	/**
	 * Each list keeps the page it asks for, the total page count and the page the server reported
	 * back; the last two feed the pager row.
	 */
	private int gamePage = 1, gamePageSize = 10, gameTotalPages, gameLoadedPage;
	private int friendPage = 1, friendPageSize = 10, friendTotalPages, friendLoadedPage;
	public static PlayerInfo currentUser; // 存储好友的数据域
	public static String screenKey; // 当前屏幕标识
	public Container gameListView; // 游戏列表视图
	private Vector gameItems; // 游戏列表项
	private Vector friendItems; // 好友列表项
	public Container friendListView; // 好友列表视图
	private TitleBar header; // 标题栏
	private Container tabBar; // 标签导航栏
	private int contentY; // 内容区域Y坐标
	/**
	 * Filled once, from the first tab-1 entry, and reused as the scaled background of that list's
	 * first row.
	 */
	private Image avatarImage = null; // 好友列表首项的图片

	public FriendHomeScreen() {
		this.mode = 1; // 设置屏幕模式
		// contentY tracks the top of free space: with a header at 0 of height 40 it becomes 41,
		// then 43 for the tab bar, and 68 for the lists.
		this.contentY = this.y; // 初始化内容区Y坐标
		this.initHeader(); // 初始化标题栏
		this.addItem(this.header); // 添加标题栏到界面

		this.contentY = this.header.y + this.header.height + 1; // 更新内容区Y坐标
		this.font = Fonts.body; // 设置字体
		int availableWidth = this.width; // 内容区宽度
		this.contentY += 2;
		this.tabBar = this.createButtonRow("TA的动态", "TA的游戏", this.x, this.contentY, this.width, 25, 6); // 创建标签栏
		this.tabBar.focused = true; // 设置标签栏焦点
		this.tabBar.show(); // 显示标签栏
		this.contentY += 25; // 更新内容区Y坐标

		// 加载游戏列表并构建列表视图
		this.loadGameList();
		// The notes are fetched synchronously here, so the tab-0 list exists before the screen is
		// first shown.
		this.buildGameList();
		this.addItem(this.gameListView); // 添加游戏列表视图到界面
		this.gameListView.focused = false; // 设置列表视图焦点
	}

	private void initHeader() {
		this.header = new TitleBar(this.y, this.width); // 创建标题栏
		this.header.setBackground(AppController.headerBackground); // 设置标题栏背景

		// 创建用户信息布局
		TextPanel infoPanel = new TextPanel();
		// The panel is sized to the header width minus the logo, the logo gap and both pads, so
		// its text fits beside the logo.
		infoPanel.font = Fonts.title; // 设置标题字体

		// 设置文本面板宽度
		infoPanel.width = this.header.width - this.header.logo.getWidth()
				- this.header.logoGap - this.header.leftPad
				- this.header.rightPad;
		infoPanel.spacing = 5; // 设置文本间距

		// 添加用户昵称
		infoPanel.appendText(currentUser.nickname, 5876190);
		System.out.println(
				"++++" + currentUser.displayName);

		// 添加显示名称
		infoPanel.appendText(currentUser.displayName, 0);

		// 添加加好友按钮
		Item addFriendButton = new Item(16748288, "加好友", infoPanel.font);
		// The add-friend item is registered as selectable so the header menu can land on it.
		infoPanel.addItem(addFriendButton);
		infoPanel.selectableItems.addElement(infoPanel.items.lastElement()); // 设为可选项
		infoPanel.focused = false; // 设置文本面板焦点
		this.header.addItem(infoPanel); // 添加文本面板到标题栏
		// Any event the header menu sends is handled in onItemEvent as an add-friend press for
		// currentUser.
		this.header.menu.listener = this; // 设置菜单监听器
	}

	private void loadGameList() {
		// 从服务器加载游戏列表
		this.gameItems = AppController.fetchNotes(
				currentUser.id, this.gamePage,
				this.gamePageSize);
		// The page fields are read from AppController after the fetch; gamePage is reset to the
		// reported page, so asking for page 3 and getting page 2 makes the next step count from 2.
		this.gameTotalPages = AppController.totalPages; // 更新总页数
		this.gameLoadedPage = AppController.currentPage; // 更新当前页
		this.gamePage = this.gameLoadedPage; // 更新当前页
	}

	public final void onShow() {
		super.onShow(); // 调用父类方法

		// 处理焦点切换和动作
		if (this.header.menu.focused) { // 如果标题栏菜单有焦点
			// The branches check focus in a fixed order: header menu, tab bar, tab-0 list, tab-1
			// list; only the first match runs.
			switch (GameState.actionCode) {
			case 6:
				this.tabBar.focused = true; // 设置标签栏焦点
				this.items.removeElement(this.header); // 移除标题栏
				this.header = null;
				this.initHeader(); // 重新初始化标题栏
				this.addItem(this.header); // 添加标题栏到界面
				this.header.menu.focused = false; // 取消菜单焦点
				break;
			case 8:
				this.header.menu.handleAction(); // 处理菜单动作
			}
		} else if (this.tabBar.focused) { // 如果标签栏有焦点
			this.tabBar.handleAction(); // 处理标签栏动作
			// Key value 1 moves focus up to the header menu; 6 moves it down into the list for the
			// selected tab.
			switch (GameState.pressedThisFrame) {
			case 1:
				this.header.menu.focused = true; // 设置标题栏菜单焦点
				this.header.menu.show(); // 显示标题栏菜单
				this.tabBar.focused = false; // 取消标签栏焦点
				break;
			case 6:
				if (this.tabBar.selectedIndex == 0) {
					this.tabBar.focused = false; // 取消标签栏焦点
					this.gameListView.focused = true; // 设置游戏列表视图焦点
					this.gameListView.show(); // 显示游戏列表视图
				} else if (this.tabBar.selectedIndex == 1) {
					this.tabBar.focused = false; // 取消标签栏焦点
					this.friendListView.focused = true; // 设置好友列表视图焦点
					this.friendListView.show(); // 显示好友列表视图
				}
			}
		} else if (this.gameListView != null && this.gameListView.focused) { // 如果游戏列表视图有焦点
			// Key value 1 on the first row gives focus back to the tab bar and clears the
			// selection; any other key is handled by the list.
			if (GameState.pressedThisFrame == 1 && this.gameListView.selectedIndex == 0) {
				this.tabBar.focused = true; // 设置标签栏焦点
				this.gameListView.focused = false; // 取消游戏列表视图焦点
				this.gameListView.selectIndex(-1); // 清除游戏列表视图选择索引
			} else {
				this.gameListView.handleAction(); // 处理游戏列表视图动作
			}
		} else if (this.friendListView != null && this.friendListView.focused) { // 如果好友列表视图有焦点
			// Focus also returns when the list has no items, since there is no first row to stand
			// on.
			if (GameState.pressedThisFrame == 1 && (this.friendListView.selectedIndex == 0 || this.friendListView.items.size() == 0)) {
				this.tabBar.focused = true; // 设置标签栏焦点
				this.friendListView.focused = false; // 取消好友列表视图焦点
				// Row 0 of this list is built as a TitleBar, so its menu focus is cleared too.
				TitleBar selectedRow = (TitleBar) this.friendListView.selectedItem();
				selectedRow.menu.focused = false; // 取消选中项菜单焦点
				this.friendListView.selectedIndex = -1; // 清除好友列表视图选择索引
				this.friendListView.selectIndex(-1); // 重置好友列表视图
			} else {
				this.friendListView.handleAction(); // 处理好友列表视图动作
			}
		}

	}

	public final void onItemEvent(Object sender, int itemId) {
		// 调用父类方法，处理通用事件
		super.onItemEvent(sender, itemId);

		// 加好友按钮
		if (sender == this.header.menu) {
			System.out.println("addFriendButton press");
			AppController.sendFriendRequest(currentUser.id);
			System.out.println("addFriendButton press");
		} else
			// 标签栏切换
			if (sender == this.tabBar) {
				// Tab 0 builds a fresh tab-0 list from the cached notes without a fetch and swaps
				// it in for either list.
				if (this.tabBar.selectedIndex == 0) {
					this.items.removeElement(this.friendListView); // 移除好友列表
					this.items.removeElement(this.gameListView); // 移除游戏列表
					this.buildGameList(); // 构建游戏列表
					this.items.addElement(this.gameListView); // 添加游戏列表
					this.gameListView.focused = false;
					if (this.friendListView != null) {
						this.friendListView.focused = false;
					}
				} else {
					if (this.tabBar.selectedIndex == 1) {
						// 检查并添加好友列表
						if (this.friendItems == null) {
							// On the first visit there are no entries yet, so a load is started
							// and the list is built after it returns.
							this.loadFriendPage();
							return;
						}
						// Later visits rebuild from cached entries and give the new list focus at
						// once.
						this.items.removeElement(this.gameListView);
						this.items.removeElement(this.friendListView);
						this.buildFriendList();
						this.items.addElement(this.friendListView);
						this.gameListView.focused = false;
						this.friendListView.focused = true;
					}
				}
			}

			else
				// 如果事件源是游戏列表，处理翻页
				if (sender == this.gameListView) {
					Item selected;
					// Kind 1 is the pager row; a button labelled "上一页" steps back a page, any
					// other steps forward, and a worker thread then refetches.
					switch ((selected = gameListView.selectedItem()).kind) {
					case 1:
						TextAreaItem pagerRow = (TextAreaItem) selected;
						if (pagerRow.textBlock.selectedIndex != -1) {
							Item pageButton = (Item) pagerRow.textBlock.selectableItems.elementAt(pagerRow.textBlock.selectedIndex);
							if (pageButton.text.equals("上一页")) {
								System.out.println("...prePage");
								this.gamePage--; // 上一页
								this.loadGamePage();
							} else {
								System.out.println("...nextPage");
								this.gamePage++; // 下一页
								this.loadGamePage();
							}
						}
					}
				}

				// 如果事件源是好友列表
				else if (sender == this.friendListView) {
					Item selected;
					switch ((selected = friendListView.selectedItem()).kind) {
					case 0:
						DialogTexts game;
						// Entry rows follow the order of friendItems, so the list index picks the
						// entry; row 0 is a TitleBar reached through its menu, the rest are
						// TextAreaItems.
						if (this.friendListView.selectedIndex == 0) {
							TitleBar firstRow = (TitleBar) this.friendListView.selectedItem();
							if (firstRow.menu.selectedIndex == 0) {
								game = (DialogTexts) this.friendItems.elementAt(this.friendListView.selectedIndex);
								GameUtil.openUrl(AppController.midlet, game.downloadUrl);
								return;
							}
						} else {
							TextAreaItem row = (TextAreaItem) this.friendListView.selectedItem();
							if (row.textBlock.selectedIndex == 0) {
								game = (DialogTexts) this.friendItems.elementAt(this.friendListView.selectedIndex);
								GameUtil.openUrl(AppController.midlet, game.downloadUrl);
							}
						}
						break;
					case 1:
						TextAreaItem pagerRow = (TextAreaItem) selected;
						if (pagerRow.textBlock.selectedIndex != -1) {
							Item pageButton = (Item) pagerRow.textBlock.selectableItems.elementAt(pagerRow.textBlock.selectedIndex);
							if (pageButton.text.equals("上一页")) {
								System.out.println("...prePage");
								this.friendPage--;
								this.loadFriendPage();
							} else {
								System.out.println("...nextPage");
								this.friendPage++;
								this.loadFriendPage();
							}
						}
					}
				}
	}

	public final void buildGameList() {
		// 创建一个新的列表视图，用于展示游戏列表
		this.gameListView = new ListModel();

		// Each call makes a new container, so callers remove the old list from items before it and
		// add the new one after.
		this.gameListView.setWidth(this.width);

		// 设置gameListView为循环模式
		this.gameListView.circular = true;

		// gameListView初始时不获得焦点
		this.gameListView.focused = false;

		// 将当前屏幕设置为gameListView的监听器
		this.gameListView.listener = this;

		// 遍历gameItems中的每个游戏并添加到gameListView
		for (int i = 0; i < this.gameItems.size(); ++i) {
			Note note = (Note) this.gameItems.elementAt(i);

			// 创建一个新的TextAreaItem来显示游戏信息
			TextAreaItem row = new TextAreaItem();

			System.out.println("---------------" + note.text);

			row.width = this.gameListView.width; // 设置宽度

			// 创建文本面板，用于格式化游戏信息的显示
			TextPanel panel = new TextPanel();
			panel.padding = 5; // 设置内边距
			panel.spacing = 2; // 设置行间距
			panel.spacing = 2; // 设置文本项间距
			panel.font = Fonts.body; // 设置字体
			panel.focusable = false; // 设置文本是否可以获取焦点

			// setWrappedText wraps to panel.width, so the panel is laid out in the row before the
			// text goes in.
			row.layout(panel); // 应用布局

			// 使用GameUtil的setWrappedText方法来格式化游戏信息的文本显示
			GameUtil.setWrappedText(panel, note.text, panel.width, 0);

			panel.focused = false; // 设置布局不获得焦点
			panel.selectIndex(0); // 选中第一项
			row.layout(panel); // 更新布局

			// 将TextAreaItem添加到gameListView中
			this.gameListView.addItem(row);
			row.layout(panel); // 重新应用布局
		}

		// 检查gameItems是否为空，如果为空则显示空列表占位符
		if (this.gameItems.size() == 0) {
			// An empty page gets one placeholder row sized from the width (width 240 gives 6);
			// otherwise layoutList adds paging from the total and loaded pages.
			this.gameListView.addItem(GameUtil.emptyPlaceholder(
					this.gameListView.width,
					(byte) (this.width / 40)));
		} else {
			// 布局gameListView
			GameUtil.layoutList(this.gameListView, this.width,
					this.gameTotalPages, this.gameLoadedPage);
		}

		// 设置gameListView的位置和大小
		this.gameListView.setBounds(this.x, this.contentY, this.width,
				this.height - 25 - this.contentY);

		// gameListView初始时不获得焦点
		this.gameListView.focused = false;
	}

	// 构建并显示好友列表
	public final void buildFriendList() {
		this.friendListView = new ListModel();
		this.friendListView.setWidth(this.width);
		this.friendListView.circular = true;

		// 默认情况下不显示焦点
		this.friendListView.focused = false;
		this.friendListView.listener = this;

		// 遍历并添加所有好友信息到列表
		for (int i = 0; i < this.friendItems.size(); ++i) {
			DialogTexts entry = (DialogTexts) this.friendItems.elementAt(i);
			System.out.println("this is listBind_TA_Game");

			// 设置第一个好友信息的特殊样式
			if (i == 0) {
				// The first entry's row shows avatarImage scaled to 35 by 35, so refreshFriendList
				// must have set it.
				TitleBar firstRow;
				(firstRow = new TitleBar()).innerPadding = 6;
				firstRow.logoGap = 0;
				firstRow.leftPad = 0;
				firstRow.focusable = false;
				firstRow.rightPad = 0;
				firstRow.setBackground(GameUtil.scaleImage(this.avatarImage, 35, 35));
				firstRow.width = this.friendListView.width;
				TextPanel firstPanel;
				(firstPanel = new TextPanel()).alignment = 0;
				firstPanel.padding = 5;
				firstPanel.spacing = 2;
				firstPanel.spacing = 2;
				firstPanel.indent = 0;
				firstPanel.font = Fonts.body;
				firstPanel.focusable = false;
				firstRow.addItem(firstPanel);
				GameUtil.setWrappedText(firstPanel, entry.title, firstPanel.width, 5876190);
				Item firstDownload = new Item(16580608, "下载", firstPanel.font);
				firstPanel.appendText("", 0);
				firstPanel.addItem(firstDownload);
				firstPanel.selectableItems.addElement(firstPanel.items.lastElement());
				firstPanel.focused = false;
				firstPanel.selectIndex(0);
				firstRow.addItem(firstPanel);
				this.friendListView.addItem(firstRow);
				firstRow.addItem(firstPanel);
			} else {
				// Every later entry gets a plain row with wider padding and spacing of 6.
				TextAreaItem row = new TextAreaItem();
				row.padding = 6;
				row.margin = 0;
				System.out.println("this is listBind_TA_Game");
				row.width = this.friendListView.width;
				TextPanel panel;
				(panel = new TextPanel()).padding = 5;
				panel.spacing = 6;
				panel.spacing = 6;
				panel.indent = 0;
				panel.font = Fonts.body;
				panel.focusable = false;
				row.layout(panel);
				GameUtil.setWrappedText(panel, entry.title, panel.width, 5876190);
				Item download = new Item(16580608, "下载", panel.font);
				panel.appendText("", 0);
				panel.addItem(download);
				panel.selectableItems.addElement(panel.items.lastElement());
				panel.focused = false;
				panel.selectIndex(0);
				row.layout(panel);
				this.friendListView.addItem(row);
				row.layout(panel);
			}
		}

		// 如果没有好友信息，显示占位符
		if (this.friendItems.size() == 0) {
			this.friendListView.addItem(GameUtil.emptyPlaceholder(
					this.friendListView.width,
					(byte) (this.width / 40)));
		} else {
			GameUtil.layoutList(this.friendListView, this.width,
					this.friendTotalPages, this.friendLoadedPage);
		}

		// 设置列表视图的位置和大小
		this.friendListView.setBounds(this.x, this.contentY, this.width,
				this.height - 25 - this.contentY);
		// The bounds just set run from contentY to 25 pixels above the screen height: with height
		// 320 and contentY 68 the list is 227 high.
		this.friendListView.focused = false;
	}

	// 加载游戏列表的某一页
	private void loadGamePage() {
		// RemoveItemThread refetches, rebuilds and hides this loading view when it ends.
		AppController.showLoading();
		(new RemoveItemThread(this)).start();
	}

	// 加载好友列表的某一页
	private void loadFriendPage() {
		AppController.showLoading();
		(new RefreshThread(this)).start();
	}

	public final void onBack() {
		// screenKey is compared by reference with ==, so it must hold one of these same literals;
		// any other value leaves pending unchanged.
		if (screenKey == "好友首页") {
			AppController.instance.pending = 5;
		} else if (screenKey == "好友搜索结果") {
			AppController.instance.pending = 53;
		} else if (screenKey == "成就排行") {
			AppController.instance.pending = 2;
		}
	}

	static void refreshGameList(FriendHomeScreen screen) {
		screen.loadGameList();
	}

	static void refreshFriendList(FriendHomeScreen screen) {
		// Fetches the requested page for currentUser and syncs the page fields the same way
		// loadGameList does.
		screen.friendItems = AppController.fetchGames(
				currentUser.id, screen.friendPage, screen.friendPageSize);
		screen.friendTotalPages = AppController.totalPages;
		screen.friendLoadedPage = AppController.currentPage;
		screen.friendPage = screen.friendLoadedPage;
		System.out.println("!!!!" + screen.friendItems.size());
		// The image is loaded only once, from the first entry of the first non-empty page; a
		// thrown exception or a null image falls back to defaultAvatar.
		if (screen.friendItems.size() > 0 && screen.avatarImage == null) {
			String imageUrl = ((DialogTexts) screen.friendItems.elementAt(0)).imageUrl;
			Image image = null;

			try {
				image = AppController.loadImage(imageUrl);
			} catch (Exception e) {
				image = null;
			}

			if (image != null) {
				screen.avatarImage = image;
			} else {
				screen.avatarImage = AppController.defaultAvatar;
			}
		}

	}
}
