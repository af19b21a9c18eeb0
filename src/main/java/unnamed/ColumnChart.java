/*
 * Lays out a table whose column widths come from ListOption percentages, then draws a header row
 * of centred labels and vertical separators above an ItemListView that holds the rows. addItem
 * defines the columns, and layoutColumns must run next because it builds the widths and creates
 * the panel. Only after that do addRow, activate and select take effect, and paint, handleKey,
 * getResult and refresh need the panel to exist. Each row is a ColumnItem built with this chart,
 * and the column arrays columnX, columnWidths and columnAlignments are public.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.AppConfig;

public final class ColumnChart {
	private Vector items;
	private String[] labels;
	public int[] columnWidths;
	public int[] columnX;
	public int[] columnAlignments;
	private boolean visible;
	private Screen owner;
	private TextRenderer font = AppConfig.getFont();
	private int count;
	private ItemListView panel;
	private static int headerHeight;
	private int width;
	private int selected;
	private int top;
	private int bottom;
	private int labelTop;
	private int contentTop;
	private int contentBottom;
	private int scrollOffset;

	public final void refresh() {
		// Clears the rows but keeps the columns and the panel; throws if layoutColumns has not
		// created the panel yet.
		this.panel.items.clear();
	}

	public ColumnChart(int top, int bottom, Screen owner) {
		this.items = new Vector();
		this.selected = 0;
		this.width = AppConfig.screenWidth;
		this.top = top;
		this.bottom = bottom;
		this.owner = owner;
		this.visible = true;
	}

	public final void addItem(ListOption option) {
		this.items.addElement(option);
	}

	public final void addRow(Object data, String[] args) {
		// Rows added before layoutColumns are dropped without notice, because the panel does not
		// exist yet.
		if (this.panel != null) {
			ColumnItem item = new ColumnItem(this, args);
			item.setData(data);
			this.panel.addItem(item);
		}
	}

	public final void activate() {
		if (this.panel != null) {
			this.panel.selectFirst();
			this.panel.layout();
		}
	}

	public final void layoutColumns() {
		this.count = this.items.size();
		this.labels = new String[this.count];
		this.columnWidths = new int[this.count];
		this.columnX = new int[this.count];
		this.columnAlignments = new int[this.count];
		int total = 0;
		// Integer division, so on a 240-pixel screen unit is 2 and a 30 percent column gets 60
		// pixels; the rounding loss is spread out below.
		int unit = this.width / 100;
		// Columns start at the current scroll offset, which is reset to zero further down.
		int x = this.scrollOffset;

		for (int i = 0; i < this.count; ++i) {
			ListOption opt = (ListOption) this.items.elementAt(i);
			this.labels[i] = opt.name;
			int w = unit * opt.widthPercent;
			this.columnWidths[i] = w;
			this.columnX[i] = x;
			this.columnAlignments[i] = opt.alignment;
			x += w;
			total += w;
		}

		// spread the unused width evenly over the columns
		if (total < this.width - 2 * this.count) {
			// The check leaves two pixels of slack per column before spreading. Example: three 30
			// percent columns on 240 pixels total 180, below 234, so extra is (240-180)/3 = 20,
			// widths become 80 and x becomes 0, 80, 160. count is the divisor, so at least one
			// option must be added first.
			int remaining = this.width - total;
			int extra = remaining / this.count;

			for (int i = 0; i < this.count; ++i) {
				this.columnWidths[i] += extra;
				if (i > 0) {
					// Column i moves right by the extra width already given to each of the i
					// columns before it.
					this.columnX[i] += i * extra;
				}
			}
		}

		this.scrollOffset = 0;
		this.labelTop = this.top;
		// Rows start one pixel below the header line that paint draws.
		this.contentTop = this.top + headerHeight + 1;
		this.contentBottom = this.bottom - headerHeight;
		// A fresh panel replaces any earlier one, so rows added before a second layout are lost.
		this.panel = new ItemListView(this.contentTop, this.contentBottom, this.owner);
	}

	public final ColumnItem getResult() {
		// Null when the panel has no current row; otherwise the row is cast to ColumnItem, the
		// type that addRow adds.
		ListItem current = this.panel.currentItem;
		if (current == null) {
			return null;
		}
		return (ColumnItem) current;
	}

	public final void paint(Painter canvas) {
		if (this.visible) {
			// The background covers the header plus the panel's current content height, so it
			// grows with the rows.
			int panelHeight = headerHeight + this.panel.getContentHeight();
			canvas.setColor(10675455);
			canvas.fillRect(0, this.top, this.width, panelHeight);
		}

		this.panel.paint(canvas);
		int totalHeight = headerHeight + this.panel.getContentHeight();
		canvas.setColor(4934475);
		canvas.drawLine(0, this.top, 0 + this.width, this.top);
		canvas.drawLine(0, this.top + headerHeight, 0 + this.width, this.top + headerHeight);
		int x = 0;

		for (int i = 0; i < this.count; ++i) {
			// Each label is centred both in its column and in the header row.
			int centerX = this.columnX[i] + this.columnWidths[i] / 2;
			int textY = this.labelTop + headerHeight / 2;
			this.font.drawTextAligned(canvas, this.labels[i], centerX, textY, Graphics.HCENTER | Graphics.VCENTER);
			// Separators start at x = 0 and step by each width rather than reading columnX, so
			// they line up with the column edges while scrollOffset is zero.
			canvas.drawLine(x, this.top, x, this.top + totalHeight);
			x += this.columnWidths[i];
		}

	}

	public final boolean handleKey(int key) {
		return this.panel.handleKey(key);
	}

	public final void select(int position) {
		if (this.panel != null) {
			this.panel.update(position);
		}
	}

	static {
		// The header is the title font's line height plus 4 pixels, and it is shared by every
		// chart.
		headerHeight = AppConfig.getTitleFont().getLineHeight() + 4;
	}
}
