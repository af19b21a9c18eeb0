package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps track of the current tag while a document is being built.
 */
public class DocumentNavigator {

    /**
     * pending is the last tag entered. appendText writes into it, not into current, and leave()
     * does not change it.
     */
    PropertyMap current, pending;
    private final PropertyMap root;

    /**
     * Navigates the page to the root tag.
     */
    public void reset() {
        current = root;
    }

    /**
     * Enters within the current tag into a sub-tag with the given name.
     * @param tagName
     * @param properties If properties is <code>null</code>, it is ignored
     */
    public void enter(String tagName, Hashtable properties) {
        // The new tag is created by current and parented to it before it is inserted.
        pending = current.newTag(tagName);
        pending.setParent(current);
        // Type 2 marks a tag element.
        current.insertElement(2, pending);

        Enumeration keys;
        Object key;

        // Property keys and values are stored in their toString() form.
        if (properties != null && (keys = properties.keys()) != null) {
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                pending.setProperty(key.toString(), properties.get(key).toString());
            }
        }
        current = pending;
    }

    /**
     * Leaves the sub-tag and returns navigation to its parent.
     */
    public void leave() {
        current = (PropertyMap) current.getParent();
    }


    /**
     * Appends text to the last entered sub-tag
     * @param text
     */
    public void appendText(String text) {
        pending.insertElement(4, text);
    }


    DocumentNavigator(PropertyMap root) {
        this.root = root;
    }
}
