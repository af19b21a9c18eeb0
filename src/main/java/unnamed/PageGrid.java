package unnamed;

import java.util.Vector;

import net.norvovo.ImageListScreen;
import net.norvovo.controller.AppConfig;

/**
 * Panel (Grid) Settings
 */
public final class PageGrid {
	// ~ Instance Fields.
	public int pageIndex = 0;

	public int originX;

	public int originY;

	public Vector pages;

	public ImageListScreen owner;

	public int columns;

	public int pagesPerScreen;

	private int top;

	private int screenWidth;

	private int screenHeight;

	private int rows;

	private int offset = 0;

	public PageGrid(ImageListScreen owner, int top, int screenHeight) {
		this.top = top;
		this.screenWidth = AppConfig.screenWidth;
		this.screenHeight = screenHeight;
		this.owner = owner;

		final int cellWidth = 60;
		final int cellHeight = 60;

		final int gutter = 12;

		// Cells are 60 pixels square with 12-pixel gutters. A width of 240 gives 240 / 72 = 3
		// columns, and there is always at least one row and one column.
		this.rows = this.screenHeight / (cellHeight + gutter);
		this.columns = this.screenWidth / (cellWidth + gutter);

		if (this.rows <= 0) {
			this.rows = 1;
		}

		if (this.columns <= 0) {
			this.columns = 1;
		}

		this.pagesPerScreen = this.rows * this.columns;

		// A grid of R rows and C columns with gutter G between cells needs
		// W = (C * cellWidth) + ((C - 1) * G)
		// H = (R * cellHeight) + ((R - 1) * G)
		// and is centered in the available space.
		final int requiredWidth = (this.columns * cellWidth) +
				((this.columns - 1) * gutter);
		final int requiredHeight = (this.rows * cellHeight) +
				((this.rows - 1) * gutter);

		// Three columns need 3 * 60 + 2 * 12 = 204 pixels, so on a 240-pixel screen originX is
		// (240 - 204) / 2 = 18.
		this.originX = 0 + ((this.screenWidth - requiredWidth) / 2);
		this.originY = this.top +
				((this.screenHeight - requiredHeight) / 2);
	}

	// ~ Methods.

	public final String getCurrentTitle() {
		if ((this.pages == null) || (this.pages.size() == 0)) {
			return "";
		}

		// When pages is not empty, pageIndex must point inside it.
		Option selected = (Option) this.pages.elementAt(this.pageIndex);

		return selected.description;
	}
}
