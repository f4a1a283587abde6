/*
 * Receiver record made of AppInfo's fields plus a summary string.
 */
package unnamed;

public class ReceiverItem extends AppInfo {
	public String summary;
}
