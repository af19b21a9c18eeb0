/*
 * A one-line list row with an optional icon. When its text is wider than the screen, the text
 * scrolls like a marquee while the row stays focused. Once tick starts scrolling, each paint moves
 * the text left by scrollStep and brings in a second copy from the right edge, so the text loops.
 * unfocus returns the row to its still layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.norvovo.controller.AppConfig;

public final class ScrollingTextItem extends ListItem {
	// ~ Instance Fields.
	private Image icon;

	private String text;

	private static TextRenderer font = AppConfig.getFont();

	/**
	 * The text starts past the icon column: 4 pixels plus the font size.
	 */
	private int textOffset = 4 + Resources.fontSize;

	private int textWidth = 0;

	private int scrollStep = 2;

	private boolean scrolls = false;

	private boolean scrollStarted = false;

	private long elapsed = 0L;

	private int kind;

	private int scrollX = this.textOffset;

	/**
	 * 9999 marks that no trailing copy is on screen.
	 */
	private int trailingX = 9999;

	// ~ Constructors.

	public ScrollingTextItem(String title, Image icon, int kind) {
		this.text = title;
		this.icon = icon;
		this.kind = kind;

		this.textWidth = font.measureWidth(this.text);

		// Text wider than the screen scrolls; the padding separates the repeated copy.
		if (this.textWidth > (AppConfig.screenWidth - this.textOffset)) {
			this.text = this.text + "       ";
			this.textWidth = font.measureWidth(this.text);
			this.scrolls = true;
			this.scrollStarted = false;
		}
	}

	// ~ Methods.

	public final void updateHeight() {
		this.height = font.getLineHeight() + 8;
	}

	public final void unfocus() {
		this.focused = false;
		this.scrollX = this.textOffset;
		this.trailingX = 9999;
		this.elapsed = 0;
		this.scrollStarted = false;
	}

	public final void paint(Painter g, boolean selected) {
		if (selected) {
			paintHighlight(g);
		} else {
			paintBackground(g);
		}

		if (this.scrollStarted && this.focused) {
			this.scrollX -= this.scrollStep;

			font.drawTextAligned(g, this.text, this.scrollX,
					this.y + Resources.marginDefault.top, Graphics.TOP | Graphics.LEFT);

			if (this.trailingX != 9999) {
				this.trailingX -= this.scrollStep;

				font.drawTextAligned(g, this.text, this.trailingX,
						this.y + Resources.marginDefault.top, Graphics.TOP | Graphics.LEFT);
			}

			// The trailing copy starts at the right edge once the lead copy's right end is
			// visible. Example: with screen width 240 and textWidth 300, that happens at scrollX =
			// -60.
			if (((AppConfig.screenWidth - this.scrollX) >= this.textWidth) &&
					(this.trailingX == 9999)) {
				this.trailingX = AppConfig.screenWidth;
			}

			// When the lead copy is fully off the left, the trailing copy becomes the lead and the
			// marker is reset.
			if ((-this.scrollX) >= this.textWidth) {
				this.scrollX = this.trailingX;
				this.trailingX = 9999;
			}
		} else {
			// When still, the icon is drawn centred in the icon column. A scrolling row draws no
			// icon.
			font.drawTextAligned(g, this.text,
					this.textOffset + Resources.marginDefault.left,
					this.y + Resources.marginDefault.top, Graphics.TOP | Graphics.LEFT);

			if (this.icon != null) {
				g.drawImage(this.icon, 4 + (Resources.fontSize / 2),
						this.y + 4, Graphics.TOP | Graphics.HCENTER);
			}
		}

		g.setColor(0xA19E9E);
		g.drawLine(2, this.y + this.height, AppConfig.screenWidth - 2, this.y +
				this.height);
	}

	/**
	 * Scrolling begins only after more than 1500 ms of ticks have accumulated while focused.
	 * unfocus() starts the count over.
	 */
	public final void tick(int elapsed) {
		if (this.scrolls && !this.scrollStarted && this.focused) {
			this.elapsed += elapsed;

			if (this.elapsed > 1500L) {
				this.scrollStarted = true;
			}
		}
	}

	public final int getKind() {
		return this.kind;
	}

	public final String getText() {
		return this.text;
	}
}
