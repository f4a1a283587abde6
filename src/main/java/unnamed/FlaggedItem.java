package unnamed;

/**
 * AppInfo carrying a selection flag.
 */
public class FlaggedItem extends AppInfo {
	public boolean selected;
}
