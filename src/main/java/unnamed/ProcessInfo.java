/*
 * Holds one running process's ids, name, package list, memory and icon for display.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for a running process; memory is in KB.
 */
public class ProcessInfo {
	public int uid;
	public int pid;
	public int memory;
	public String processName;
	public String pkgList;
	public Drawable icon;
}
