/*
 * A list item that draws a label line with a rounded input box under it that holds the value, and
 * fills the box when focused. As a SelectionListener it takes a new value through onSelected, and
 * getCode returns the int passed to the constructor.
 */
package unnamed;

import net.norvovo.controller.AppConfig;

public final class LabeledField extends ListItem implements SelectionListener {
	private static Margins margins = new Margins(1, 10, 1, 5);
	private String label;
	private String value;
	private int code;
	private static TextRenderer font;

	public LabeledField(String label, String value, int code) {
		this.label = "";
		this.value = "";
		this.value = value;
		this.label = label;
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}

	public final void paint(Painter canvas, boolean focused) {
		int labelY = this.y + 4;
		// The box starts 3 pixels below the label line. It spans from margins.left to
		// margins.right short of the screen edge and is one text line plus the default top and
		// bottom margins tall.
		int inputY = labelY + 3 + font.getLineHeight();
		int inputHeight = font.getLineHeight();
		if (focused) {
			canvas.setColor(11710897);
			canvas.fillRoundRect(margins.left, inputY, AppConfig.screenWidth - (margins.right + margins.left),
					inputHeight + Resources.marginDefault.top + Resources.marginDefault.bottom, 6, 6);
		}

		font.drawText(canvas, this.label, Resources.marginDefault.left, labelY);
		font.drawText(canvas, this.value, margins.left + Resources.marginDefault.left,
				inputY + Resources.marginDefault.top);
		canvas.setColor(12040119);
		canvas.drawRoundRect(margins.left, inputY, AppConfig.screenWidth - (margins.right + margins.left),
				inputHeight + Resources.marginDefault.top + Resources.marginDefault.bottom, 6, 6);
	}

	public final void updateHeight() {
		// The height adds 4 above the label, two text lines, the 3-pixel gap, and the box's top
		// and bottom margins, plus one more top margin as space below the box.
		this.height = 4 + 2 * font.getLineHeight() + 3 + (Resources.marginDefault.top << 1)
				+ Resources.marginDefault.bottom;
	}

	public final String getValue() {
		return this.value;
	}

	public final void onSelected(String text) {
		this.value = text;
	}

	static {
		font = AppConfig.getFont();
	}
}
