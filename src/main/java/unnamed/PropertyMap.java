/*
 * A TaggedText that also keeps ordered key/value properties as two-element String arrays, and
 * hands tag creation to its parent once a parent has been set.
 */
package unnamed;

import java.util.Vector;

public final class PropertyMap extends TaggedText {

  private Vector pairs;

  private TaggedText parent;

  public final PropertyMap newTag(String name) {
    if (this.parent == null)
      return super.newTag(name);
    else
      return this.parent.newTag(name);
  }

  public final TaggedText getParent() {
    return this.parent;
  }

  public final void setProperty(String key, String value) {
    if (this.pairs == null)
      this.pairs = new Vector();
    String[] pair;
    // Searches from the newest pair. An existing key has its value updated, or is removed when
    // value is null; a missing key is appended with whatever value is given.
    for (int i = this.pairs.size() - 1; i >= 0; i--) {
      pair = (String[]) this.pairs.elementAt(i);
      if (pair[0].equals(key)) {
        if (value == null)
          this.pairs.removeElementAt(i);
        else
          pair[1] = value;
        return;
      }
    }
    this.pairs.addElement(new String[] { key, value });
  }

  protected final void setParent(TaggedText parent) {
    this.parent = parent;
  }

}
