/*
 * A list item that shows a decoded image centred across the screen width, drawing
 * Resources.iconLeft in its place until an image loads; its height follows the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.norvovo.controller.AppConfig;

public final class ImageView extends ListItem {
	private int imageHeight;
	private int centerX;
	private Image image;

	public final void loadImage(byte[] data) {
		// Null or empty data, or bytes that fail to decode, leave any earlier image and height in
		// place.
		if (data == null) {
			return;
		}
		if (data != null && data.length != 0) {
			try {
				this.image = Image.createImage(data, 0, data.length);
				this.imageHeight = this.image.getHeight();
				this.height = this.imageHeight;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public ImageView() {
		this.centerX = AppConfig.screenWidth / 2;
	}

	public final void updateHeight() {
		if (this.image == null) {
			// Reserves 16 pixels while only the placeholder icon is drawn.
			this.height = 16;
		} else {
			this.height = this.imageHeight;
		}

	}

	public final void paint(Painter canvas, boolean focused) {
		if (this.image == null) {
			canvas.drawImage(Resources.iconLeft, this.centerX, this.y, Graphics.TOP | Graphics.HCENTER);
		} else {
			canvas.drawImage(this.image, this.centerX, this.y, Graphics.TOP | Graphics.HCENTER);
		}

	}

	public final void clearImage() {
		// The height keeps the old image's value until updateHeight runs.
		this.image = null;
	}
}
