/*
 * Loads one section of a tag-marked character resource into source lines and tag spans, wraps
 * those lines into pages of view-width rows, and paints one page per call with color, outline or
 * shadow, and karaoke-reveal effects. load must run before layout, which reads lines and tags to
 * build pages and layoutOps and then resets the per-page state. Each paint advances revealedCount
 * by one, and updateHighlight turns that count into highlightLine and highlightOffset, which both
 * the plain-text loop and the effect ops consult. Mode 0 then scrolls the page upward; mode 1
 * counts frames until the page is complete.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager implements Renderable {

	/**
	 * Each entry is [command, parameter, startLine, startOffset, endLine, endOffset], filled by
	 * parseFile; line numbers count only lines inside the loaded section.
	 */
	private int[][] tags;	//format tags
	/**
	 * One char array per source line of the loaded section; a 'V' tag in layout can replace an
	 * entry with a longer array.
	 */
	private char[][] lines;	//Full text

	/**
	 * Static, so every pager shares one font and its metrics.
	 */
	public static Font font = Font.getFont(64, 0, 8);
	
	private static int cjkWidth;	//CJK字符宽度
	private static int lineHeight;	//行高
	private static int lineSpacing;	//额外行间距

	/**
	 * View rectangle set by layout; all text positions derive from it, even when paintArea is
	 * given a different clip.
	 */
	private int viewX;	//绘制坐标
	private int viewY;
	private int viewWidth;	//绘制宽度
	private int viewHeight;
	/**
	 * Stays -1 from load until layout sets 0; paintArea draws nothing while it is negative.
	 */
	private int pageIndex;

	/**
	 * Mode 0 only: reset starts it at -viewHeight so the page enters from the bottom, and each
	 * unfinished paint adds scrollStep.
	 */
	private int scrollOffset;	//滚动位移
	private int scrollStep;	//每帧滚动的距离
	private int maxFrames;	//每页的总动画帧数
	private int frameIndex;	//[0,maxFrames]，当前动画帧
	private boolean autoAdvance;	//自动翻页
	private boolean finished;	//本页显示完成
	/**
	 * Grows by one per paintPage and is compared against the summed per-character delays of 'T'
	 * ops.
	 */
	private int revealedCount;	//已显示的进度
	
	/**
	 * Lookup table for 'V' tag parameters; an index past its end appends nothing.
	 */
	private String[] strings;

	private int mode;	//0: scroll, 1: flip
	private int alignment;	//0: left, 1: center, 2: right
	
	/**
	 * pages[page][row] holds wrapped row text produced by layout.
	 */
	private String[][] pages;
	/**
	 * Sorted by getPriority in layout, so outline ops draw first and color ops draw last, on top.
	 */
	private int[][] layoutOps;	//排版动作

	/**
	 * Recomputed on every paintPage; true while some 'T' op on the page is not yet fully reached.
	 */
	private boolean highlighting;	//显示高亮
	private int highlightLine;
	private int highlightOffset;

	public int firstLine = 0;

	/*
	 * layoutOp: [type, page, parameter, line, beginChar, charCount, x, y, endLine, endChar]
	 * type:
	 * --C: 变颜色, parameter = color index
	 * --F: 描边(parameter 1) 或阴影(parameter 2)
	 * --T: 卡拉OK效果, parameter = step index
	 * 
	 * endLine / endChar are only used by T.
	 * */

	public TextPager() {
		// Defaults used until load measures the real font.
		if(cjkWidth == 0) { cjkWidth = 12; }
		if(lineHeight == 0)	{ lineHeight = 12; }
		// The 'V' tag in layout looks up strings by its parameter; with this empty array a 'V'
		// tag appends nothing.
		this.strings = new String[0];
	}
	
	/**
	 *	Copy constructor -- shares the loaded text and tags of the other pager.
	 */
	public TextPager(TextPager other) {
		this();
		tags = other.tags;
		lines = other.lines;
		this.strings = new String[0];
	}
	
	/**
	 *	Renders the text.
	 */
	public void paint(Graphics g) {
		// Clip matches the view rectangle exactly.
		paintArea(viewX, viewY, viewWidth, viewHeight, g);
	}

	public void paintArea(int x, int y, int w, int h, Graphics g) {
		
		g.setFont(font);
		
		if(pageIndex>=0) {
			g.setClip(x, y, w, h);
			switch(mode) {
			
			case 0:

				paintPage(g, 0, -scrollOffset);
				
				// Example with 12px rows, spacing 1 and 5 rows: the text is 65px tall, so with
				// viewHeight 40 the page counts as finished once scrollOffset reaches 25 and
				// karaoke is done.
				finished = !highlighting & ((lineHeight+lineSpacing)*pages[pageIndex].length - scrollOffset <= viewHeight);
				
				// Scrolling continues past finished until every row is above the view top, where
				// isPageComplete turns true.
				if(!isPageComplete())
					scrollOffset += scrollStep;
				break;
				
			case 1:

				paintPage(g, 0, 0);
				
				finished = !highlighting;
				
				if(finished == true && frameIndex < maxFrames)
					++frameIndex;
				break;

			}

			// nextPage resets reveal and scroll state, so the following page starts fresh.
			if(autoAdvance && isPageComplete()) {
				nextPage();
			}
		}
	}

	private void paintPage(Graphics g, int x, int y) {
		int color, dh, anchor;
		int lines_width = 0;
		int lines_char = 0;
		// dh is the distance between rows.
		dh = lineHeight + lineSpacing;
		anchor = Graphics.TOP | Graphics.LEFT;
		x += viewX;
		y += viewY;
		// The anchor point moves to the right edge or the center so drawString aligns each row
		// inside the view.
		if(alignment == 2){
			anchor = Graphics.TOP | Graphics.RIGHT;
			x += viewWidth;
		}
		else if(alignment == 1) {
			anchor = Graphics.TOP | Graphics.HCENTER;
			x += (viewWidth>>1);
		}

		// Capped so the counter can never overflow on a page left open for a long time.
		if(revealedCount < 479001600) {
			++revealedCount;
		}

		//绘制：当前页、最后字符索引、偏移量
		highlighting = updateHighlight();

		for(int i=0; i<pages[pageIndex].length; ++i) {	//浏览内容
			final int currentY = y + i*dh;
			// Rows below the view stop the loop; rows more than one row above it are skipped.
			if(currentY > viewY + viewHeight) { break; }
			if(currentY < viewY - dh) { continue; }
			
			// Lines after highlightLine are not drawn yet while karaoke is running.
			if(!highlighting || i < highlightLine) {
				g.drawString(pages[pageIndex][i], x, currentY, anchor); //绘制文字
			}
			else if(i == highlightLine)	//绘制卡拉OK进度
			{
				// Only the characters before highlightOffset are drawn, which is what produces the
				// reveal.
				g.drawSubstring(pages[pageIndex][i], 0, highlightOffset, x, currentY, anchor);
			}
		}

		// Effect ops redraw parts of rows already drawn above, in their own color or with outline
		// or shadow.
		if(layoutOps != null) {
			for(int i=0; i<layoutOps.length; ++i) {	//绘制排版效果
				if(layoutOps[i][1] == pageIndex) {
					
					switch(layoutOps[i][0]) {
					case 'C'://变颜色
						// Saved here and restored after the switch so later plain text keeps its
						// color.
						color = g.getColor();
						g.setColor(Renderable.colors[layoutOps[i][2]]);
						
						final int lineIndex = layoutOps[i][3];
						final int beginIndex = layoutOps[i][4];
						final int endIndex = layoutOps[i][5];
						final String stringToDraw = pages[pageIndex][lineIndex];
						final int currentY = y + layoutOps[i][7];

						if(currentY <= viewY + viewHeight && currentY >= viewY - dh) {
							if(!highlighting || lineIndex < highlightLine) {
								lines_char = 0;
								lines_width = 0;
								//画
								if(alignment == 2) {
									// Op x is measured from the row's left edge, but the anchor is
									// at the right edge or center. Example, right alignment in a
									// 176px view, row 100px, span at 30 and 20px wide: x =
									// 176-100+30+20 = 126, the span's right edge.
									lines_char = font.charsWidth(stringToDraw.toCharArray(), 0, stringToDraw.length());
									lines_width = font.charsWidth(stringToDraw.toCharArray(), beginIndex, endIndex);
								}
								else if(alignment == 1) {
									lines_char = font.charsWidth(stringToDraw.toCharArray(), 0, stringToDraw.length());
									lines_char = lines_char >> 1;
									
									lines_width = font.charsWidth(stringToDraw.toCharArray(), beginIndex, endIndex);
									lines_width = lines_width >> 1;
								}

								g.drawSubstring(stringToDraw, beginIndex, endIndex, x + layoutOps[i][6] - lines_char + lines_width, currentY, anchor);
							}
							else if(lineIndex == highlightLine
									&& beginIndex < highlightOffset) {

								// Limits the span to characters before highlightOffset, so the
								// effect never runs ahead of the partly drawn row.
								final int charactersToDraw = Math.min(endIndex, highlightOffset - beginIndex);

								lines_char = 0;
								lines_width = 0;
								//画
								if(alignment == 2) {
									// The partial row is narrower, so alignment is measured
									// against its revealed width only.
									lines_char = font.charsWidth(stringToDraw.toCharArray(), 0, Math.min(stringToDraw.length(), highlightOffset));
									lines_width = font.charsWidth(stringToDraw.toCharArray(), beginIndex, charactersToDraw);
								}
								else if(alignment == 1) {
									lines_char = font.charsWidth(stringToDraw.toCharArray(), 0, Math.min(stringToDraw.length(), highlightOffset));
									lines_char = lines_char >> 1;
									
									lines_width = font.charsWidth(stringToDraw.toCharArray(), beginIndex, charactersToDraw);
									lines_width = lines_width >> 1;
								}

								g.drawSubstring(stringToDraw, beginIndex, charactersToDraw, x + layoutOps[i][6] - lines_char + lines_width, currentY, anchor);
							}
						}

						g.setColor(color);
						break;
						
					case 'F':
						//描边或阴影
						// 1 selects outline and 2 selects shadow; any other value draws nothing.
						int effect = layoutOps[i][2];
						
						final int lineIndex3 = layoutOps[i][3];
						final int beginIndex3 = layoutOps[i][4];
						final int endIndex3 = layoutOps[i][5];
						final String stringToDraw3 = pages[pageIndex][lineIndex3];

						int currentY3 = y + layoutOps[i][7];

						// Leaves only this op, not the loop, when its row is off screen.
						if(currentY3 > viewY + viewHeight) { break; }
						if(currentY3 < viewY - dh) { break; }
						
						if(!highlighting || lineIndex3 < highlightLine) {
							lines_char = 0;
							lines_width = 0;
							//画
							if(alignment == 2) {
								lines_char = font.charsWidth(stringToDraw3.toCharArray(), 0, stringToDraw3.length());
								lines_width = font.charsWidth(stringToDraw3.toCharArray(), beginIndex3, endIndex3);
							}
							else if(alignment == 1) {
								lines_char = font.charsWidth(stringToDraw3.toCharArray(), 0, stringToDraw3.length());
								lines_char = lines_char >> 1;
								
								lines_width = font.charsWidth(stringToDraw3.toCharArray(), beginIndex3, endIndex3);
								lines_width = lines_width >> 1;
							}

							// Outline and shadow colors are fixed here, not taken from the op.
							if(effect==1)
								drawOutlined(stringToDraw3, beginIndex3, endIndex3, x + layoutOps[i][6] - lines_char + lines_width, currentY3, anchor, 0x404040, g);
							else if(effect==2)
								drawShadow(stringToDraw3, beginIndex3, endIndex3, x + layoutOps[i][6] - lines_char + lines_width, currentY3, anchor, 0x000000, g);
						}
						else if(lineIndex3 == highlightLine
								&& beginIndex3 < highlightOffset) {

							final int charactersToDraw = Math.min(endIndex3, highlightOffset - beginIndex3);

							lines_char = 0;	
							lines_width = 0;
							//画
							if(alignment == 2) {
								lines_char = font.charsWidth(stringToDraw3.toCharArray(), 0, Math.min(stringToDraw3.length(), highlightOffset));
								lines_width = font.charsWidth(stringToDraw3.toCharArray(), beginIndex3, charactersToDraw);
							}
							else if(alignment == 1) {
								lines_char = font.charsWidth(stringToDraw3.toCharArray(), 0, Math.min(stringToDraw3.length(), highlightOffset));
								lines_char = lines_char >> 1;
								
								lines_width = font.charsWidth(stringToDraw3.toCharArray(), beginIndex3, charactersToDraw);
								lines_width = lines_width >> 1;
							}

								if(effect==1)
									drawOutlined(stringToDraw3, beginIndex3, charactersToDraw, x + layoutOps[i][6] - lines_char + lines_width, currentY3, anchor, 0x404040, g);
								else if(effect==2)
									drawShadow(stringToDraw3, beginIndex3, charactersToDraw, x + layoutOps[i][6] - lines_char + lines_width, currentY3, anchor, 0x000000, g);
						}
						break;
					}
				}
			}
		}	//ENDFOR: layout operations
	}

	/**
	 * Walks this page's 'T' ops, adding up delay per character, and returns true with
	 * highlightLine and highlightOffset set at the first character not yet reached by
	 * revealedCount.
	 */
	private boolean updateHighlight() {
		// Running total of delay for all characters walked so far.
		int highlighted = 0;	//已累计的显示进度
		
		if(layoutOps != null) {
		for(int i=0; i<layoutOps.length; ++i) {	//高亮
			if(layoutOps[i][0] == 'T' //卡拉OK
					&& layoutOps[i][1] == pageIndex) {
				// Per-character delay, chosen by the op parameter from Renderable.steps.
				final int codepointDelay = Renderable.steps[layoutOps[i][2]];
				{
				// op[5] is the op's character count, so a fully revealed op is skipped without
				// walking its lines.
				final int delay = codepointDelay
						* layoutOps[i][5];
				
				final int checkDelay = highlighted + delay;
				if(checkDelay < revealedCount)	//本段已经显示了，跳过
				{
					highlighted = checkDelay;
					continue;
				}
				}
				
				for(int lineIndex= layoutOps[i][3];
						lineIndex <= layoutOps[i][8]; ++lineIndex) {	// [0] -> [endLine]
					// Only the first line starts at the op's begin offset.
					final int startOffset = lineIndex == layoutOps[i][3] ?
								layoutOps[i][4]	//return startIndex if we ARE [0]
								: 0;
								
					// Middle lines run to their last character; the last line stops at the
					// recorded end offset.
					final int endOffset = lineIndex == layoutOps[i][8] ?
								layoutOps[i][9]	//return endOffset if we are last line
								: pages[pageIndex][lineIndex].length()-1;
					
					// Same shortcut for a whole line already reached.
					final int lineDelay = codepointDelay * (endOffset - startOffset + 1);
					if(lineDelay + highlighted < revealedCount)	//本行这段已经显示了
					{
						highlighted += lineDelay;
						continue;
					}

					for(int codepointIndex = startOffset;
							codepointIndex <= endOffset;
								++codepointIndex) {

						// Example, delay 3 and revealedCount 10: totals go 3, 6, 9, 12, so the
						// fourth character (offset 3) is the first not reached and three
						// characters show.
						highlighted += codepointDelay;
						
						if(highlighted > revealedCount) {
							highlightLine = lineIndex;
							highlightOffset = codepointIndex;
							return true;
						}
					}
				}
			}
		}}

		// Reached when the page has no 'T' ops or all of them are fully revealed.
		return false;
	}
	
	/**
	 *	Draw an outlined string using the given outline color.
	 */
	public void drawOutlined(String text, int beginChar, int offset,
      int x, int y, int anchor,
      int outlineRGB, Graphics g)
	{
		// The eight neighbouring one-pixel offsets are drawn in the outline color, then the text
		// in the original color on top.
		final int displayColor = g.getColor();
		g.setColor(outlineRGB);
    g.drawSubstring(text, beginChar, offset, x, y-1, anchor);
    g.drawSubstring(text, beginChar, offset, x, y+1, anchor);
    g.drawSubstring(text, beginChar, offset, x-1, y, anchor);
    g.drawSubstring(text, beginChar, offset, x+1, y, anchor);
    g.drawSubstring(text, beginChar, offset, x-1, y-1, anchor);
    g.drawSubstring(text, beginChar, offset, x+1, y+1, anchor);
    g.drawSubstring(text, beginChar, offset, x-1, y+1, anchor);
    g.drawSubstring(text, beginChar, offset, x+1, y-1, anchor);
    g.setColor(displayColor);
    g.drawSubstring(text, beginChar, offset, x, y, anchor);
	}
	/**
	 *	Draw a shadowed string using the given shadow color.
	 */
	public void drawShadow(String text, int beginChar, int offset,
      int x, int y, int anchor,
      int outlineRGB, Graphics g)
	{
		final int displayColor = g.getColor();
		g.setColor(outlineRGB);
    // One pixel down and right, then the text over it.
    g.drawSubstring(text, beginChar, offset, x+1, y+1, anchor);
    g.setColor(displayColor);
    g.drawSubstring(text, beginChar, offset, x, y, anchor);
	}

	/**
	 *	Load a tag-formatted text file.<br>
	 *	Mark section for loading with <S#>, end with </S#>.
	 */
	public void load(String fileName, int section) {
		// Real metrics of the shared font replace the constructor defaults.
		this.lineSpacing = 1;
		cjkWidth = font.charWidth('\u7530');
		lineHeight = font.getHeight();
	
		// Kept at -1 after parsing too, so nothing paints until layout runs.
		pageIndex = -1;	//正在载入
		parseFile(fileName, section);

		pageIndex = -1;
	}

	private void parseFile(String fileName, int section)
	{
		try
		{
			char ch;
			int i, j, length;

			boolean gettingData = true;
			// readChar reads two bytes at a time in big-endian order, so the resource is read as
			// 16-bit characters.
			DataInputStream stream = new DataInputStream(getClass().
					getResourceAsStream(fileName));
			// The first two bytes are dropped before any character is read.
			stream.skip(2);
			Vector lineList = new Vector();
			StringBuffer sb = new StringBuffer();
			Vector tagList = new Vector();
			int[] tagData = new int[6];

			boolean active = false;
			// Ends only through EOFException, from the real end of the stream or thrown when the
			// wanted section closes.
			while(gettingData)
			{
				try
				{
					ch = stream.readChar();
					if(ch == '<') //tag
					{
						// Tag syntax is '<', an optional '/', one command char, decimal digits and
						// '>'; for example <C12> gives command 'C', parameter 12.
						while(ch != '>')
						{
							boolean backTrack = false;	//是否为结束标签
							ch = stream.readChar();
							if(ch == '/')	//结束标签
							{
								backTrack = true;
								ch = stream.readChar();
							}

							int command = ch;
							// Start position of the tag, measured against the lines kept so far.
							int currentLine = lineList.size();
							int offsetInLine = sb.length();
							int parameter = 0;
							
							while((ch = stream.readChar()) != '>') {	//读出: >
								parameter = parameter * 10 + (ch-48);
							}

							// A closing tag records its end on the newest open tag with the same
							// command and parameter; a close with no match changes nothing.
							if(backTrack) {
								for(j=tagList.size()-1; j>=0; --j) { 	//往回查找对应的开始标签
									int[] tag = (int[])tagList.elementAt(j);
									
									if(tag[0] == command
										&& tag[1] == parameter) {
										tag[4] = currentLine;
										tag[5] = offsetInLine;
										break;	//处理完毕
									}
								}
								
								if(command == 'S') {
									// The thrown EOFException is caught below, which stores the
									// final line and stops reading.
									if(parameter == section) { throw new EOFException(); }	//本段结束，停止读取
								}
								
								// ch is '>' here, so the enclosing while ends and reading resumes
								// after the tag.
								continue;
							}

							//发现一个标签
							tagData = new int[6];
							tagData[0] = command;
							tagData[1] = parameter;

							tagData[2] = currentLine;
							tagData[3] = offsetInLine;	//偏移字符数

							// Tags are kept only inside the wanted section, and 'S' tags are never
							// kept.
							if(active) {
								if(command != 'S') {
									tagList.addElement(tagData);
								}
							}
							
							if(command == 'S')
							{
								if(parameter == section) {	//终于找到自己想要的了
									active = true;
								}
							}
						} //ENDWHILE: > found
					} //ENDIF: < found
					else if(ch == '\n' || ch == '\r')
					{
						// The next two bytes (one character) are also dropped after a line break.
						stream.skip(2);
						if(active) {
							lineList.addElement(sb);
						}
						sb = new StringBuffer(); //NEWLINE
					} //ENDIF: wrap
					else
					{
						sb.append(ch); //搜集文件内容
					}
				}	//ENDTRY
				catch(EOFException e)
				{
					//把最后一段内容也装进去
					if(active) {
						lineList.addElement(sb);
					} //ENDIF: add line if in S block
					
					gettingData = false;
				}
			} //ENDWHILE: getting data, not found section

			stream.close();
			stream = null;

			// The collected buffers are copied into fixed arrays; positions in tags refer to these
			// indices.
			lines = new char[lineList.size()][];	//lineList
			for(i = 0; i < lines.length; i++) {
				sb = (StringBuffer) lineList.elementAt(i);
				length = sb.length();
				lines[i] = new char[length];
				sb.getChars(0, length, lines[i], 0);
			}

			tags = new int[tagList.size()][6]; //tagList
			for(i = 0; i < tags.length; i++)
			{
				int[] tagList_tag = (int[]) (tagList.elementAt(i));
				for(j = 0; j < 6; j++) {
					tags[i][j] = tagList_tag[j];
				}
			}

		}	//ENDTRY
		catch (Exception e)
		{
			// On failure lines and tags keep whatever they held before.
			e.printStackTrace();
		}
	}

	/**
	 *	Page the formatted text into several page arrays.
	 * @param endLine     clamped to the last line if out of range
	 */
	public void layout(int startLine, int endLine, int viewX, int viewY, int viewWidth, int viewHeight, int mode, int alignment, boolean lowMemory)
	{
		int i, j, k, sumWidth, maxLinesPerPage;
		int[] tagData;
		// A negative endLine selects everything through the last line.
		startLine = Math.max(0, startLine);
		if(endLine >= lines.length || endLine < 0){
			endLine = lines.length - 1;
		}
		this.firstLine = startLine;
		this.viewX = viewX;
		this.viewY = viewY;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.mode = mode;
		this.alignment = alignment;
		
		int thisLineHeight = lineHeight+lineSpacing;

		// Mode 0 scrolls, so pages hold up to 100 rows; mode 1 fits the view, e.g. 100px at 13px
		// per row gives 7 rows.
		maxLinesPerPage = 100;	//一页的行数
		if(mode == 1) {
			maxLinesPerPage = Math.max(viewHeight / thisLineHeight, 1);
		}	//看看最多能容纳多少行

		int firstTag, lastTag;
		firstTag = -1;
		lastTag = -1;

		//找到指定位置范围内的TAG
		for(i=0; i<tags.length; ++i) {
			// Only tags starting from startLine up to endLine are scanned below; with none,
			// firstTag stays -1.
			if(firstTag < 0 && tags[i][2] >= startLine) {
				//得到第一个TAG的位置
				firstTag = i;
			}

			if(tags[i][2] > endLine) { break; }

			lastTag = i;	//最后一个TAG的位置
		}

		Vector pageList = new Vector();
		Vector marks = new Vector();
		Vector pagecontainer = new Vector();
		boolean newPage=false;	//本字符处已换页
		boolean lineStored=false;	//本行已被分页标签收入
		int colorTag = -1;	//进行中的颜色标签
		int colorOp = -1;	//对应的排版动作
		int outlineTag = -1;	//进行中的描边标签
		int outlineOp = -1;	//对应的排版动作
		int karaokeTag = -1;	//进行中的卡拉OK标签
		int karaokeOp = -1;	//对应的排版动作
		for(i=startLine; i<=endLine; ++i) //浏览源文本
		{	//手动换行
			StringBuffer sb = new StringBuffer();
			sumWidth = 0;

			// Widths add up per character; e.g. in a 176px view with 12px characters, 14 fit
			// (168px) and the 15th (180px) wraps to a new row.
			for(j=0; j<lines[i].length; ++j) { //浏览每一个源文本字符

				final char ch = lines[i][j];

				int charWidth = font.charWidth(ch);
				sumWidth += charWidth;
				newPage = false;
				lineStored = false;

				if(sumWidth > viewWidth) { //每行

					// Wrapping a char moves it to a new line; newPage records that a new page began
					// here, so running spans start new ops.
					if(pagecontainer.size() >= maxLinesPerPage) {
						// Flushes a page that is already full before this row is added.
						pageList.addElement(pagecontainer); //每页
						pagecontainer = new Vector();
						newPage = true;
					}

					//大于本页宽度就回车换行
					pagecontainer.addElement(sb);
					if(pagecontainer.size() >= maxLinesPerPage) { //每页
						pageList.addElement(pagecontainer); //每页
						pagecontainer = new Vector();
						newPage = true;
					}
					sb = new StringBuffer();
					// The wrapped character starts the new row, so the width restarts at its own
					// width.
					sumWidth = charWidth;
					sb.append(ch);
				} //ENDIF: need auto-wrap
				else {
					sb.append(ch);
				}

		//卡拉OK标签跨越到本字符
		if(karaokeOp >= 0) {
			// Extends the running karaoke op unless this character is the first one of a new page,
			// which needs a new op at row 0.
			if(!newPage
					&& !(pageList.size()>0 && pagecontainer.size()==0 && sb.length()==1)) {
				//更新操作的临界位置
				int op[];
				op = (int[]) (marks.elementAt(karaokeOp));
				op[5]++;
				op[8] = pagecontainer.size();
				op[9] = sb.length();
			} else { //新页，新的标记
					tagData = new int[10];
					tagData[0] = 'T';
					tagData[1] = pageList.size();
					tagData[2] = tags[karaokeTag][1];
					tagData[3] = 0;
					tagData[4] = 0;
					tagData[5] = 1;
					tagData[6] = 0;
					tagData[7] = 0;
					tagData[8] = 0;
					tagData[9] = 0;
					marks.addElement(tagData);
					karaokeOp = marks.size() - 1;
				} //ENDIF: create new tag

			// An end offset of j+1 means this character is the tag's last one.
			if(tags[karaokeTag][4] == i
					&& tags[karaokeTag][5] == j + 1) {	//已是标签的终点
				karaokeTag = -1;
				karaokeOp = -1;
			}
		}
		
		//描边标签跨越到本字符
		if(outlineOp >= 0) {
			// Color and outline ops cover a single row, so a span that wraps gets a new op at x 0
			// on each row.
			if(sb.length() == 1) {	//新的一行，新的标记
				tagData = new int[10];
				tagData[0] = 'F';
				tagData[1] = pageList.size();
				tagData[2] = tags[outlineTag][1];
				tagData[3] = pagecontainer.size();
				tagData[4] = 0;
				tagData[5] = 1;
				tagData[6] = 0;
				// y is the row index times the row height, relative to the page top.
				tagData[7] = tagData[3] * thisLineHeight;
				marks.addElement(tagData);
				outlineOp = marks.size() - 1;
			}
			else {
				((int[]) (marks.elementAt(outlineOp)))[5]++;
			}	//ENDIF: create new tag

			if(tags[outlineTag][4] == i
					&& tags[outlineTag][5] == j + 1) {	//已是标签的终点
				outlineTag = -1;
				outlineOp = -1;
			}
		}

		//颜色标签跨越到本字符
		if(colorOp >= 0) {
			if(sb.length() == 1) {	//新的一行，新的标记
				tagData = new int[10];
				tagData[0] = 'C';
				tagData[1] = pageList.size();
				tagData[2] = tags[colorTag][1];
				tagData[3] = pagecontainer.size();
				tagData[4] = 0;
				tagData[5] = 1;
				tagData[6] = 0;
				tagData[7] = tagData[3] * thisLineHeight;
				marks.addElement(tagData);
				colorOp = marks.size() - 1;
			}
			else {
				((int[]) (marks.elementAt(colorOp)))[5]++;
			}

			if(tags[colorTag][4] == i
					&& tags[colorTag][5] == j + 1) {	//已是标签的终点
				colorTag = -1;
				colorOp = -1;
			}
		}
		if(firstTag >= 0) {

			//新 TAG
			for(k=firstTag; k<=lastTag; ++k)	//原始碎片库
			{
				if(tags[k][2] == i)
				{
					// A tag positioned right after this character, where page breaks and appends
					// act.
					if(tags[k][3] == j+1)	//标签就在字符后
					{
						switch(tags[k][0]) {
						case 'P':	//分页
			  		// Closes the row and the page unless wrapping already began a new page at this
			  		// character.
			  		if(!newPage) {
			  			if(pagecontainer.size() >= maxLinesPerPage) {
			  				pageList.addElement(pagecontainer); //每页
								pagecontainer = new Vector();
							}

			  			pagecontainer.addElement(sb);
			  			sb = new StringBuffer();
			  			sumWidth=0;
			  			lineStored=true;
			  			pageList.addElement(pagecontainer); //添加每页
			  			pagecontainer = new Vector();
			  			newPage=true;
			  		}
							break;
						case 'V':	//在行尾追加字符串
							// Growing lines[i] makes the character loop continue through the
							// appended text.
							final int newlen = lines[i].length;
							String linestring = null;
							if(tags[k][1] < this.strings.length)
								linestring = this.strings[tags[k][1]];
							if(linestring != null) {
								char buffer[] = new char[newlen + linestring.length()];
								System.arraycopy(lines[i], 0, buffer, 0, newlen);
								linestring.getChars(0, linestring.length(), buffer, newlen);
								lines[i] = buffer;
							}
							break;
						}	//ENDSWITCH
					} //ENDIF: string offset match
					else if(tags[k][3] == j)	//开始点
					{
						switch(tags[k][0]) {
						case 'C':
							colorTag = k;
							
							tagData = new int[10];
							tagData[0] = 'C';
							tagData[1] = pageList.size();
							tagData[2] = tags[k][1];
							tagData[3] = pagecontainer.size();
							tagData[4] = sb.length()-1;
							tagData[5] = 1;
							tagData[6] = sumWidth-charWidth;
							tagData[7] = tagData[3] * thisLineHeight;
							marks.addElement(tagData);
							colorOp = marks.size() - 1;
							
							// A span one character long closes right away.
							if(tags[k][4] == i
									&& tags[k][5] == j + 1)	//已经是终点
							{
								colorTag = -1;
								colorOp = -1;
							}
							
							break;
						case 'F':
							outlineTag = k;
							
							tagData = new int[10];
							tagData[0] = 'F';
							tagData[1] = pageList.size();
							tagData[2] = tags[k][1];
							tagData[3] = pagecontainer.size();
							tagData[4] = sb.length()-1;
							tagData[5] = 1;
							tagData[6] = sumWidth-charWidth;
							tagData[7] = tagData[3] * (lineHeight + lineSpacing);
							marks.addElement(tagData);
							outlineOp = marks.size() - 1;
							
							if(tags[k][4] == i
									&& tags[k][5] == j + 1)	//已经是终点
							{
								outlineTag = -1;
								outlineOp = -1;
							}
							break;
						case 'T':
							karaokeTag = k;
							
							tagData = new int[10];
							tagData[0] = 'T';
							tagData[1] = pageList.size();
							tagData[2] = tags[k][1];
							tagData[3] = pagecontainer.size();
							tagData[4] = sb.length()-1;
							tagData[5] = 1;
							tagData[6] = sumWidth-charWidth;
							tagData[7] = tagData[3] * thisLineHeight;
							// 'T' ops also track their end row and offset, which the karaoke
							// update above extends.
							tagData[8] = pagecontainer.size();
							tagData[9] = sb.length()-1;
							marks.addElement(tagData);
							karaokeOp = marks.size() - 1;
								
							if(tags[k][4] == i
										&& tags[k][5] == j + 1)	//已经是终点
							{
								karaokeTag = -1;
								karaokeOp = -1;
							}
								
							break;
						}
					}
				} //ENDIF: operation located on current line
			} // 结束新 TAG 注册
		}
			}

		// A full page is flushed here unless a break at the last character already opened a new
		// one.
		if(pagecontainer.size() >= maxLinesPerPage && newPage == false) {
			pageList.addElement(pagecontainer); //每页
			pagecontainer = new Vector();
		}

		// lineStored is true when a 'P' tag already put this row on its page.
		if(lineStored == false) {
			pagecontainer.addElement(sb);
		}
		} //浏览源文本 > 手动换行

		// add what's left
		if(newPage == false) {
			pageList.addElement(pagecontainer);
		}

			this.pages = new String[pageList.size()][];
			for(i = 0; i < this.pages.length; i++) {
				Vector littlepage = (Vector) (pageList.elementAt(i));
				this.pages[i] = new String[littlepage.size()];
				for(int l2 = 0; l2 < this.pages[i].length; l2++) {
					this.pages[i][l2] = (((StringBuffer)littlepage.elementAt(l2)).toString());
				}
			}


		// sort layout operations
		int[] op;
		// Insertion sort on getPriority; equal priorities keep their order, since the inner loop
		// stops at the first op not of higher priority.
		for(i = 1; i < marks.size(); i++)
		{
			op = (int[]) marks.elementAt(i);
			for(j = i - 1; j >= 0; j--)
			{
				int[] prev = (int[]) (marks.elementAt(j));
				if(getPriority(op[0]) < getPriority(prev[0]))
				{
					marks.removeElement(op);
					marks.insertElementAt(op, j);
				}
				else
				{
					break;
				}
			}
		}

		//创建页面数组
		this.layoutOps = new int[marks.size()][10];
		for(i = 0; i < layoutOps.length; ++i) {
			op = (int[]) (marks.elementAt(i));
			System.arraycopy(op, 0, this.layoutOps[i], 0, op.length);
		}

		// Paging is done, so painting may begin at page 0.
		this.pageIndex = 0;
		reset();
		
			// Frees source lines and tags once pages are built; getLine and getLineCount need
			// lines.
			if(lowMemory)
				lines = null;
			
			if(lowMemory)
				tags = null;
	}

	private void reset() {
		revealedCount = 0;
		highlightLine = -1;
		highlightOffset = 0;
	
		scrollOffset = 0;
		if(mode == 0) {
			// Starting one view height below puts the first row just under the view bottom.
			scrollOffset = -viewHeight;
		}
	
		finished = false;
		frameIndex = 0;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Finished only says the page has been fully shown; complete also needs scrolling or frame
	 * counting to end.
	 */
	public boolean isPageComplete() {
		boolean status = isFinished();
		
		if(!status) {
			return false;
		}
		
		switch(mode) {
		case 0:
			status = ((lineHeight+lineSpacing)*pages[pageIndex].length - scrollOffset <= 0);
			break;

		case 1:
			status = frameIndex >= maxFrames;
			break;

		}

		return status;
	}
	
	/**
	 * Lower values draw earlier, so ops with a higher value are painted over them.
	 */
	private int getPriority(int command)
	{
		switch(command)
		{
		case 'C':
			return 1;

		case 'F':
			return -1;

		}
		return 0;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageCount() {
		return pages.length;
	}

	public boolean prevPage() {
		if(getPageIndex() > 0) {
			// reset does not read pageIndex, so calling it before the index changes is enough.
			reset();
			--pageIndex;
			
			return true;
		}
		return false;
	}

	public boolean nextPage() {
		if(getPageIndex() < getPageCount()-1) {
			reset();
			++pageIndex;
			
			return true;
		}
		return false;
	}

	public void revealAll() {
		// Every 'T' op counts as reached from the next paint, so all rows draw in full.
		revealedCount = 479001600;
	}

	/**
	 * @return The line at the specified index
	 */
	public String getLine(int index) {
		// The index counts lines within the loaded section.
		if(lines!=null && index < lines.length && index >= 0) {
			return new String(lines[index]);
		}

		int i, j;
		for(i=0; i<lines.length; ++i) {
			for(j=0; j<lines[i].length; ++j) {
			}
		}
		return null;
	}
	
	/**
	 * @return The total number of lines
	 */
	public int getLineCount() {
		return lines.length;
	}
}
