/*
 * Plain holder for one package's names and three counts, with no validation.
 */
package unnamed;

public class ItemInfo {
	public String packageName;
	public String appName;
	public int disabledCount;
	public int componentCount;
	public int runningCount;
}
