/*
 * Shows one page of ranking entries for session.name, so session must be set before construction.
 * The page is fetched synchronously in the constructor. Each player becomes a two-line row of
 * "rank. nickname" and "分数:score". The list gets focus at once, and onShow passes actions to it
 * while it stays focused. onBack sets the controller's pending value to 3.
 */
import java.util.Vector;

public final class RankScreen extends MenuScreen {
	private int pageNo = 1;

	private int pageSize = 10;

	private int totalPages;

	private int loadedPage;

	private Container rankListView;

	public static ResourceInfo session;

	private Vector rankItems;

	public RankScreen() {
		super.title = "擂台战况";// 设置屏幕标题为“擂台战况”
		this.mode = 2;
		this.rankItems = AppController.fetchRanks(this.pageNo, this.pageSize, session.name);
		this.totalPages = AppController.totalPages;
		this.loadedPage = AppController.currentPage;
		// The page is reset to what the server reported, so pageNo matches what the list shows.
		this.pageNo = this.loadedPage;

		this.rankListView = new ListModel();
		this.rankListView.setWidth(this.width);
		this.rankListView.circular = true;
		this.rankListView.setBounds(this.innerX, this.innerY, this.innerWidth, this.innerHeight);

		int size = this.rankItems.size();
		for (int i = 0; i < size; i++) {
			PlayerInfo player = (PlayerInfo) this.rankItems.elementAt(i);
			TextAreaItem row = new TextAreaItem(); // 创建文本区域对象
			row.width = this.rankListView.width; // 设置文本区域宽度

			TextPanel panel = new TextPanel(); // 创建文本面板对象
			panel.padding = 5; // 设置内边距为5
			panel.spacing = 2; // 设置行间距为2
			panel.spacing = 2; // 设置文本之间的间距为2
			panel.font = Fonts.body; // 设置字体为Fonts.body
			panel.focusable = false; // 设置文本面板不可聚焦

			// The panel is laid out in the row before its text is added, and again after the row
			// joins the list.
			row.layout(panel); // 使用layout方法布局文本区域

			String line = "";
			line = player.rank + ". " + player.nickname;
			panel.appendText(line, 0); // 添加文本
			line = "分数:" + player.score;
			panel.appendText(line, 0); // 添加格式化后的文本
			panel.focused = false; // 设置文本焦点为false

			panel.selectIndex(0); // 选中第一项
			row.layout(panel); // 使用layout方法布局文本区域
			this.rankListView.addItem(row);
			row.layout(panel);
		}
		// An empty page shows one placeholder row sized from the width (width 240 gives 6);
		// otherwise layoutList adds paging from the total and loaded pages.
		if (rankItems.size() == 0) {
			this.rankListView.addItem(GameUtil.emptyPlaceholder(this.rankListView.width, (byte) (this.width / 40)));
		} else {
			GameUtil.layoutList(this.rankListView, this.width, this.totalPages, this.loadedPage);
		}

		this.addItem(this.rankListView);
		this.rankListView.focused = true;
		this.rankListView.show();
	}

	public final void onShow() {
		super.onShow(); // 调用父类的 onShow 方法

		// 根据当前状态处理事件
		if (this.rankListView.focused) {
			// 处理排行列表中的事件
			this.rankListView.handleAction();
		}
	}

	public final void onItemEvent(Object sender, int itemId) {
		super.onItemEvent(sender, itemId);
	}

	public final void onBack() {
		AppController.instance.pending = 3;
	}
}
