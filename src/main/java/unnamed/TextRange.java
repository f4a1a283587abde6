package unnamed;

/**
 * Plain holder; total and disabled are stored as given, unchecked.
 */
public class TextRange {
	public String text;
	public int total;
	public int disabled;
}
