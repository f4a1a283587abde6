package unnamed;

/**
 * Plain holder; start and end are stored as given, unchecked.
 */
public class TextRange {
	public String text;
	public int start;
	public int end;
}
