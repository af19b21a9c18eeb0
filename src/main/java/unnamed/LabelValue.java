/*
 * Holds a public, mutable key string and value string, both set by the constructor.
 */
package unnamed;

public final class LabelValue {
  public String key;
  public String value;



  public LabelValue(String key, String value) {
    super();
    this.key = key;
    this.value = value;
  }
}
