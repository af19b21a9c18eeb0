/*
 * A list row that shows a label above a rounded box of word-wrapped text. setText wraps the text
 * to the screen width minus the insets and default margins. updateHeight and paint both count rows
 * from those wrapped lines, so they reflect new text only after setText has run.
 */
package unnamed;

import java.util.Vector;

import net.norvovo.controller.AppConfig;

public final class TextFieldItem extends ListItem {
	// ~ Static Scalars.

	private static Margins insets = new Margins(1, 10, 1, 5);

	private static TextRenderer font = AppConfig.getFont();

	/**
	 * Line pitch is the font height plus 2 pixels of spacing.
	 */
	private static int lineHeight = font.getLineHeight() + 2;

	// ~ Instance Fields.
	private String text = "";

	private String label = "";

	private int rowIndex;

	private Vector lines;

	private boolean editable = true;

	private boolean showLabel = true;

	// ~ Constructors.

	public TextFieldItem() {
		this.editable = false;
		this.showLabel = false;
	}

	public TextFieldItem(String label, int rowIndex) {
		this.label = label;
		this.rowIndex = rowIndex;
		this.lines = new Vector();
	}

	// ~ Methods.

	public final int getRowIndex() {
		return this.rowIndex;
	}

	public final String getText() {
		return this.text;
	}

	public final void setText(String text) {
		this.text = text;

		this.lines = font.wrapText(this.text,
				AppConfig.screenWidth - (insets.left + insets.right +
				Resources.marginDefault.right + Resources.marginDefault.left));
	}

	public final void paint(Painter g, boolean selected) {
		// With a label, the box starts below it: one line height plus 3 pixels lower.
		int boxTop = this.showLabel ? (this.y + 4) + font.getLineHeight() + 3 : this.y + 4;
		int top = this.showLabel ? (this.y + 4) : this.y + 4;

		int textHeight = lineHeight;

		// With no lines, the box still keeps one line of height.
		if (lines.size() > 0) {
			textHeight = font.measureLines(lines, lineHeight);
		}

		if (this.showLabel) {
			font.drawText(g, this.label, Resources.marginDefault.left, top);
		}

		// Draw the border around the text area.
		if (this.editable) {
			if (selected) {
				g.setColor(0xB2B1B1);
				g.fillRoundRect(insets.left, boxTop,
						AppConfig.screenWidth - (insets.right + insets.left),
						textHeight + Resources.marginDefault.top + Resources.marginDefault.bottom, 6, 6);
			}

			g.setColor(0xB7B7B7);
			g.drawRoundRect(insets.left, boxTop,
					AppConfig.screenWidth - (insets.right + insets.left),
					textHeight + Resources.marginDefault.top + Resources.marginDefault.bottom, 6, 6);
		}

		int lineX = insets.left + Resources.marginDefault.left;
		int lineY = boxTop + Resources.marginDefault.top;

		// Draw only the lines that lie on the visible part of the screen.
		for (int i = 0; i < lines.size(); i++) {
			// Lines more than 25 pixels above the scrolled top are skipped but still advance
			// lineY. Drawing stops after the first line whose next position falls below the screen
			// bottom.
			if (lineY - this.scrollOffset < -25) {
				lineY += lineHeight;
			} else {
				font.drawText(g, (String) lines.elementAt(i), lineX, lineY);

				if ((lineY += lineHeight) - this.scrollOffset > AppConfig.screenHeight) {
					break;
				}
			}
		}
	}

	public final boolean acceptsKey(int code) {
		return true;
	}

	public final void updateHeight() {
		int rows = (lines.size() == 0) ? 1 : lines.size();

		if (this.showLabel) {
			rows++;
		}

		// Example with a label, two lines, pitch 14 and zero margins: 4 + 3*14 + 3 = 49.
		this.height = (4 * 1) + (rows * lineHeight) + Resources.marginDefault.top +
				Resources.marginDefault.bottom;

		if (this.showLabel) {
			this.height += 3;
		}
	}
}
