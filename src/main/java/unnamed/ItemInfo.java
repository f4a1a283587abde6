package unnamed;

/**
 * Plain mutable holder; all fields are public and stored unchecked.
 */
public class ItemInfo {
	public String label;
	public String key;
	public int count;
	public int size;
	public int offset;
}
