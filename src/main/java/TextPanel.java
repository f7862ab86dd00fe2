import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * List panel whose key and pointer handling maps onto the selection index and the listener's
 * onSelect callback.
 */
public final class TextPanel extends Container {
   private boolean useDefaultKeys = true;

   public TextPanel() {
      init();
      this.wrapped = false;
      this.dirty = false;
      this.items = new Vector<Item>();
      this.font = Fonts.titleFont;
      this.dirty = false;
   }

   public final void handleAction() {
      int wantedKey = GameState.actionCode;
      // With default keys the held key drives scrolling and moving, so a key kept down repeats;
      // otherwise only the last press counts.
      if(this.useDefaultKeys) {
         wantedKey = GameState.currentAction;
      }

      switch(wantedKey) {
      case 1:   // 上滚动条
    	  if (scrollable)
			scrollPos = Scroller.scroll(upKey, scrollPos, -4, height,
					contentHeight);
         return;
	  case 2:
	  case 5:
			// Cases 2 and 5 share a body; actionCode, not wantedKey, picks the direction, so a held
			// key with no fresh press still refreshes without moving.
			if (GameState.actionCode == 2) {
				selectedIndex--;
			} else if (GameState.actionCode == 5) {
				selectedIndex++;
			}
			refreshSelection();
			return;
      case 6: // 下滚动条
    	  if (scrollable)
			scrollPos = Scroller.scroll(
					downKey, scrollPos,
					4, height,
					contentHeight);  
    	  return;
      // Only key 8 reports the current index, to the listener or else the holding screen.
      case 8: // 执行选择回调函数
			fire();
			break;
      default:
			break;
      }
   }

   public final void selectAtPointer() {
      if(this.activeItem != null) {
         GameUtil.log(new StringBuffer("  ").append(this.activeItem).toString());
         this.activeItem.stop();
      }

    	   int pointerX = 0;
	   int pointerY = 0;	  
      // A pending pointer Y is already relative to the screen, so no viewport translation is
      // subtracted; it is consumed by resetting to -1. As below, the hit test runs in
      // visible-panel coordinates and the item search in content coordinates.
      if(GameState.pendingPointerY != -1) {
         // 相对左上角坐标
    	  pointerX = GameState.pointerX - x;
         pointerY = GameState.pendingPointerY - y + scrollPos;
         GameState.pendingPointerY = -1;
         
         if(!GameUtil.hitTest(pointerX, pointerY - scrollPos, 0, 0, this.width, this.height)) {
            return;
         }
      } else {         
    	  pointerX = GameState.pointerX - GameState.currentGraphics.getTranslateX() - x;
    	  pointerY = GameState.pointerY - GameState.currentGraphics.getTranslateY() - y;
         if(!GameUtil.hitTest(pointerX, pointerY, 0, 0, this.width, this.height)) {
            return;
         }

         // Scroll is added only after the hit test, so the test runs in visible-panel coordinates
         // and the item search in content coordinates.
         pointerY += this.scrollPos;
      }

      short selectIdx = -1;
      Item item = null;

      for(short i = 0; i < this.items.size(); i++) {
         item = (Item) this.items.elementAt(i);
         if(this.wrapped) {
            if(GameUtil.hitTest(pointerX, pointerY, this.indent, item.y, this.width, item.height)) {
               selectIdx = i;
               break;
            }
         } else if(item.contains(pointerX, pointerY)) {
            selectIdx = i;
            break;
         }
      }

      // A tap on a new item only moves the selection; a tap on the already selected item activates
      // it.
      if(selectIdx != -1) {
         boolean isNewSelection = selectedIndex != selectIdx;
         selectIndex(selectIdx);
         if(isNewSelection) {
            refreshSelection();
            return;
         }
         fire();
      }
   }

   /**
    * Each wrapped line becomes one item drawn in the given font.
    */
   public static final TextPanel fromWrappedText(String text, int w, Font titleFont) {
      TextPanel container = new TextPanel();
      container.font = titleFont;
      String[] strings = GameUtil.wrapText(text, titleFont, w);

      for(int i = 0; i < strings.length; ++i) {
         container.appendText(strings[i], 0).font = titleFont;
      }

      return container;
   }

   /**
    * Wraps with the default font, not the title font; redColor is not used.
    */
   public static final TextPanel fromText(String s, int w, int redColor) {
      TextPanel container = new TextPanel();
      String[] strings = GameUtil.wrapText(s, Fonts.defaultFont, w);

      for(int i = 0; i < strings.length; ++i) {
         container.appendText(strings[i], 0);
      }

      return container;
   }

   public final void stop() {
      this.clearSelection();
      super.stop();
   }

   public final void show() {
      this.clearSelection();
      super.show();
   }

   /**
    * Start and stop both drop selection and the active item so a panel never reopens with a stale
    * highlight.
    */
   private void clearSelection() {
      this.selectIndex(-1);
      this.activeItem = null;
   }
}
