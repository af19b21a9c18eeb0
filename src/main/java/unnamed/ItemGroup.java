/*
 * A named group that holds a Vector of items.
 */
package unnamed;

import java.util.Vector;

public final class ItemGroup {
	public String name;
	public Vector items = new Vector();
}
