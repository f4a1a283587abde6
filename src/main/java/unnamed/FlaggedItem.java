package unnamed;

/**
 * AppInfo carrying whether the component is running.
 */
public class FlaggedItem extends AppInfo {
	public boolean running;
}
