/**
 * Builds a form with a phone-number field, a nickname field and a search button, and reacts to
 * form events by the selected row. Row 0 or 1 asks the navigator for target 3 or 6. Row 2 shows
 * loading and starts an AddFriendThread with this screen, which can read the public fields. onShow
 * passes handling to the form, and onBack only sets the controller's pending value to 5.
 */
public final class AddFriendScreen extends MenuScreen {
	// 表单容器
	private Container menu;

	// 输入框，用于输入手机号码或昵称
	public LabeledField phoneField;

	public LabeledField nicknameField;

	private ButtonItem searchButton;

	public AddFriendScreen() {
		this.mode = 2;
		this.title = "添加好友";

		this.menu = new Container();// 创建一个容器对象
		this.menu.setBounds(this.innerX, this.innerY, this.innerWidth, this.innerHeight);// 设置容器的位置和大小
		this.menu.scrollable = false;// 设置容器不可滚动
		this.menu.spacing = 6;// 设置容器中物品之间的间距为6
		this.menu.indent = 8;// 设置容器中物品的缩进为8

		this.font = Fonts.body;// 字体
		// Fields get four fifths of the form width: for a width of 200, 200 << 2 is 800, and 800 /
		// 5 is 160.
		int fieldWidth = (this.menu.width << 2) / 5;
		this.phoneField = new LabeledField("手机号码:", this.font, fieldWidth);
		this.phoneField.setWidth(this.font.stringWidth("12332123432"));

		this.nicknameField = new LabeledField("昵称:", this.font, fieldWidth);
		// Both branches give the nickname field the phone field's label width, so the two values
		// start in the same column.
		int labelWidth = this.phoneField.labelWidth;
		// 与手机号码输入框的标签宽度对齐
		if (this.nicknameField.extraField != null) {
			this.nicknameField.valueX = this.nicknameField.width - 5 - labelWidth;
			this.nicknameField.labelWidth = labelWidth;
		} else {
			this.nicknameField.valueX = this.nicknameField.width - labelWidth - 5;
			this.nicknameField.labelWidth = labelWidth;
		}
		this.nicknameField.setWidth(this.font.stringWidth("啊啊啊啊啊啊啊啊"));
		this.searchButton = new ButtonItem("搜索", this.font);

		this.menu.addItem(this.phoneField);
		this.menu.addItem(this.nicknameField);
		this.menu.addItem(this.searchButton);
		this.menu.selectIndex(this.menu.selectableItems.indexOf(this.searchButton));
		// Row 0, the phone field, is the one left selected when the form opens.
		this.menu.selectIndex(0);

		this.addItem(this.menu);
	}

	// 处理事件
	public final void onItemEvent(Object sender, int itemId) {
		super.onItemEvent(sender, itemId);
		if (sender == this.menu) {
			// The cases follow the order the items were added: phone, nickname, then the button.
			switch (this.menu.selectedIndex) {
				case 0: //选中手机号码输入框
					AppController.getNavigator().navigate((byte) 3);
					break;
				case 1: //选中昵称输入框
					AppController.getNavigator().navigate((byte) 6);
					break;
				case 2: //点击搜索按钮
					AppController.instance.showLoading();
					(new AddFriendThread(this)).start();
					break;
			}
		}
	}

	public final void onShow() {
		super.onShow();
		this.menu.handleAction();
	}

	public final void onBack() {
		AppController.instance.pending = 5;
	}
}
