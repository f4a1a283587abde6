/*
 * Receiver record that can cross a Parcel. writeToParcel writes package name, class name,
 * description, enabled as 1 or 0, and label, and CREATOR reads them back in that same order. Any
 * change to one list must be made to the other.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableReceiverItem extends AppInfo implements Parcelable {

	public String description;

	public String label;

	public ParcelableReceiverItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(className);
		dest.writeString(description);
		// enabled travels as an int, and only 1 reads back as true.
		dest.writeInt(enabled ? 1 : 0);
		dest.writeString(label);
	}

	public static final Parcelable.Creator<ParcelableReceiverItem> CREATOR = new Parcelable.Creator<ParcelableReceiverItem>() {

		@Override
		public ParcelableReceiverItem createFromParcel(Parcel source) {
			ParcelableReceiverItem item = new ParcelableReceiverItem();
			item.packageName = source.readString();
			item.className = source.readString();
			item.description = source.readString();
			item.enabled = (source.readInt() == 1);
			item.label = source.readString();
			return item;
		}

		@Override
		public ParcelableReceiverItem[] newArray(int size) {
			return new ParcelableReceiverItem[size];
		}
	};
}
