package unnamed;

import java.util.Vector;

/**
 * A sequence of Strings intermixed with PropertyMap objects, each stored
 * together with its type code.
 */
public class TaggedText {
	private Vector elements;

	private StringBuffer chars;

	public final void insertElement(int type, Object elem) {
		int index = size();

		if (elem == null) {
			throw new NullPointerException();
		}

		if (this.elements == null) {
			this.elements = new Vector();
			this.chars = new StringBuffer();
		}

		if (type == 2) {
			if (!(elem instanceof PropertyMap)) {
				throw new RuntimeException("Element obj expected)");
			}

			((PropertyMap) elem).setParent(this);
		} else if (!(elem instanceof String)) {
			throw new RuntimeException("String expected");
		}

		this.elements.insertElementAt(elem, index);
		this.chars.insert(index, (char) type);
	}

	public PropertyMap newTag(String tagName) {
		return new PropertyMap();
	}

	private Object elementAt(int offset) {
		return this.elements.elementAt(offset);
	}

	public final int size() {
		if (this.elements == null) {
			return 0;
		}

		return this.elements.size();
	}

	public final PropertyMap tagAt(int offset) {
		Object element = elementAt(offset);

		if (element instanceof PropertyMap) {
			return (PropertyMap) element;
		} else {
			return null;
		}
	}

	public final String getPlainText() {
		StringBuffer b = new StringBuffer("");

		for (int ii = 0; ii < size(); ii++) {
			switch (chars.charAt(ii)) {
			case '\u0004':
			case '\u0007':
			case '\u0005':
				// Text
				b.append((String) elementAt(ii));

				break;
			}
		}

		return b.toString();
	}
}
