/*
 * A plain mutable record of one package component's names, its list state and its flags, with
 * public fields and no behavior.
 */
package unnamed;

/**
 * A component of a package. enabled and checked hold the state a list shows; manifestEnabled is
 * the manifest's own enabled attribute.
 */
public class AppInfo {
	public String packageName;
	public String className;
	public boolean enabled;
	public boolean checked;
	public int flags;
	public boolean manifestEnabled;
}
