/*
 * Lays out one row of a multi-column list. The constructor trims each cell and word-wraps it to
 * its column width, and the tallest cell sets the row height. paint draws every column's lines
 * with that column's alignment, then draws a separator line under the row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.AppConfig;

public final class ColumnItem extends ListItem {
	// ~ Static Scalars.

	private static TextRenderer font = AppConfig.getFont();

	// ~ Instance Fields.

	private Vector columns;

	private int[] columnX;

	private int [] alignments;

	private int[] columnWidths;

	private int maxRows = 1;

	private int lineHeight;

	// ~ Constructors.

	public ColumnItem(ColumnChart settings, String[] text) {
		this.lineHeight = font.getLineHeight();

		// Column positions, alignments and widths come from the chart settings.

		this.columnX = settings.columnX;
		// The chart's columnAlignments array holds the alignment code for each column.
		this.alignments = settings.columnAlignments;
		this.columnWidths = settings.columnWidths;

		this.columns = new Vector();

		// text may have no more entries than the chart's width array. Each cell wraps to its width
		// minus 8, which matches the 8-pixel inset paint uses for left and right alignment.
		for (int i = 0; i < text.length; i++) {
			String cellText = text[i].trim();
			Vector lines = font.wrapText(cellText, this.columnWidths[i] - 8);
			this.columns.addElement(lines);

			// maxRows starts at 1, so a row whose cells are all empty still keeps one line of
			// height.
			if (lines.size() > this.maxRows) {
				this.maxRows = lines.size();
			}
		}
	}

	// ~ Methods.

	public final void updateHeight() {
		// Example: three wrapped lines at line height 12 give 3*12+2 = 38.
		this.height = (this.maxRows * this.lineHeight) + 2;
	}

	public final void paint(Painter g, boolean selected) {
		if ((this.columns == null) || (this.columns.size() == 0)) {
			return;
		}

		if (selected) {
			paintHighlight(g);
		}

		for (int i = 0; i < this.columns.size(); i++) {
			Vector lines = (Vector) this.columns.elementAt(i);
			int x = 0;

			// Code 0 centres on the column's midpoint, 1 left-aligns 8 pixels in, and 2
			// right-aligns 8 pixels before the right edge. Any other code draws nothing for that
			// column.
			switch (this.alignments[i]) {
			case 0:
				x = this.columnX[i] + (this.columnWidths[i] / 2);
				font.drawLinesAligned(g, lines, x, this.y, this.lineHeight, Graphics.HCENTER);

				break;

			case 1:
				x = this.columnX[i] + 8;
				font.drawLines(g, lines, x, this.y, this.lineHeight);

				break;

			case 2:
				x = (this.columnX[i] + this.columnWidths[i]) - 8;
				font.drawLinesAligned(g, lines, x, this.y, this.lineHeight, Graphics.RIGHT);

				break;
			}
		}

		g.setColor(0x4B4B4B);
		g.drawLine(this.x, this.y + this.height, this.x + this.width,
				this.y + this.height);
	}
}
