/*
 * Holds an int code with an array of parameters; set replaces both at once.
 */
package unnamed;

public final class Payload {
	public int code;
	public Object[] params;

	public final void set(int code, Object[] params) {
		this.code = code;
		this.params = params;
	}
}
