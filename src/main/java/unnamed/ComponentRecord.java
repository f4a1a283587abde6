package unnamed;

/**
 * A component as ManifestUtils.getComponents reads it from PackageManager.
 */
public class ComponentRecord extends AppInfo {
}
