package unnamed;

import java.util.Vector;

/**
 * Base class for fonts: measures, draws and wraps text.
 */
public abstract class TextRenderer {
	public abstract int measureWidth(String text);

	public abstract int getLineHeight();

	public abstract void drawText(Painter g, String txt, int x, int y);

	public abstract void drawTextAligned(Painter g, String txt, int x, int y,
		int alignment);

	/**
	 * Only a space or a newline can end a word. Tabs and other characters count as part of the
	 * word.
	 */
	private static boolean isWrapChar(char c) {
		switch (c) {
		case ' ':
		case '\n':
			return true;
		}

		return false;
	}

	/**
	 * Splits text into lines no wider than maxWidth. Spaces at a break are dropped, and a newline
	 * ends its line and is consumed. An empty string gives an empty vector.
	 */
	public final Vector wrapText(String text, int maxWidth) {
		Vector out = new Vector();

		int begin = 0;

		while (begin < text.length()) {
			boolean breakLine = false;
			int breakPoint = begin;

			int end;

			for (end = begin; (end < text.length()) &&
					!isWrapChar(text.charAt(end)); end++) {
				;
			}

			int accumWidth = 0;

			if ((accumWidth = measureWidth(text.substring(begin, end))) >
					maxWidth) {
				// The first word alone is too wide: cut it where it still fits.
				breakLine = true;

				// Drops characters from the end of the too-wide word, subtracting each width,
				// until the rest fits. The cut characters start the next line.
				for (end--; (accumWidth -=
						measureWidth(String.valueOf(text.charAt(end)))) >
						maxWidth; end--) {
				}

				breakPoint = end;
			}

			// Add words until the line is full or a newline is reached.

			while (!breakLine) {
				// Marks the end of the last word that fit, before any spaces that follow it.
				int nextBegin = end;

				while ((end < text.length()) && (text.charAt(end) == ' ')) {
					end++;
				}

				if (end == text.length()) {
					// End of text, serve what is left.
					breakPoint = nextBegin;
					breakLine = true;
				} else {
					switch (text.charAt(end)) {
					case '\n':
						// Good break, accept char and serve.

						breakPoint = nextBegin;
						end++;
						breakLine = true;

						break;

					default:
						if (measureWidth(text.substring(begin, end)) > maxWidth) {
							// Serve previous word.

							breakPoint = nextBegin;
							breakLine = true;
						}
					}
				}

				if (!breakLine) {
					// Take the next word and check whether the line still fits.

					int wordBegin = end;

					do {
						end++;
					} while ((end < text.length()) &&
							!isWrapChar(text.charAt(end)));

					// If the added word overflows, the line ends before it. Setting end back makes
					// the next line begin at that word, with the spaces in between dropped.
					if (measureWidth(text.substring(begin, end)) > maxWidth) {
						breakPoint = wordBegin;
						breakLine = true;
						end = breakPoint;
					}
				}
			}

			out.addElement(text.substring(begin, breakPoint));
			begin = end;
		}

		return out;
	}

	/**
	 * Like wrapText, but lines that ended with a newline keep a trailing "\n".
	 */
	public final Vector wrapTextKeepNewlines(String text, int maxWidth) {
		Vector out = new Vector();

		int begin = 0;

		while (begin < text.length()) {
			boolean canBreak = false;
			int endChar = 0;
			int wordEdge = begin;
			int breakPoint = begin;

			int end;

			for (end = begin; (end < text.length()) && !isWrapChar(text.charAt(end));
					end++) {
				;
			}

			int accumWidth = 0;

			if ((accumWidth = measureWidth(text.substring(begin, end))) > maxWidth) {
				// The first word alone is too wide: cut it where it still fits.
				canBreak = true;

				for (end--; (accumWidth -=
						measureWidth(String.valueOf(text.charAt(end)))) >
						maxWidth; end--) {
				}

				breakPoint = end;
			}

			// Add words until the line is full or a newline is reached.

			while (!canBreak) {
				wordEdge = end;

				while ((end < text.length()) && (text.charAt(end) == ' ')) {
					end++;
				}

				if (end == text.length()) {
					// End of text, serve what is left.
					breakPoint = wordEdge;
					canBreak = true;
					endChar = ' ';
				} else {
					switch (text.charAt(end)) {
					case '\n':
						// Good break, accept char and serve.

						breakPoint = wordEdge;
						end++;
						canBreak = true;
						endChar = '\n';

						break;

					default:
						if (measureWidth(text.substring(begin, end)) > maxWidth) {
							// Serve previous word.

							breakPoint = wordEdge;
							canBreak = true;
							endChar = ' ';
						}
					}
				}

				if (!canBreak) {
					wordEdge = end;

					while ((end < text.length()) && !isWrapChar(text.charAt(end))) {
						end++;
					}

					if (measureWidth(text.substring(begin, end)) > maxWidth) {
						canBreak = true;
						endChar = ' ';

						breakPoint = wordEdge;
						end = breakPoint;
					}
				}
			}

			out.addElement(text.substring(begin, breakPoint) +
					(((endChar == ' ') || (endChar == 0)) ? "" : "\n"));
			begin = end;
		}

		return out;
	}

	public final int drawLines(Painter g, Vector text, int x, int y,
		int drawHeight) {
		int ny = y;

		for (int i = 0; i < text.size(); i++) {
			// Lines far above the top edge are skipped.
			if (ny >= -25) {
				drawText(g, (String) text.elementAt(i), x, ny);
			}

			ny += drawHeight;
		}

		// Each line counts as one line height, plus the extra spacing between lines. For 3 lines
		// at line height 12 and drawHeight 14, that is 36 + 4 = 40.
		return (text.size() * getLineHeight()) +
				((text.size() - 1) * (drawHeight - getLineHeight()));
	}

	public final int drawLinesAligned(Painter g, Vector text, int x, int y,
		int drawHeight, int alignment) {
		int ny = y;

		for (int i = 0; i < text.size(); i++) {
			drawTextAligned(g, (String) text.elementAt(i), x, ny, alignment);

			ny += drawHeight;
		}

		return (text.size() * getLineHeight()) +
				((text.size() - 1) * (drawHeight - getLineHeight()));
	}

	public final int measureLines(Vector text, int drawHeight) {
		return (text.size() * getLineHeight()) +
				((text.size() - 1) * (drawHeight - getLineHeight()));
	}
}
