/*
 * Holds a sorted collection of named items and passes it between Android components as a
 * Parcelable. Each item has a name, who set it, a topic, a user count and an enabled flag. The
 * parcel stores the items as one typed list, and the Parcel constructor adds them back into the
 * set, which sorts them again with BlockComparator.
 */
package app.ignore;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellaza.lib.wonderchatApp;

import app.irc.InputValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

public class BlockListStore implements Parcelable {
  public static final Creator<BlockListStore> CREATOR = new Creator<BlockListStore>() {
    public BlockListStore createFromParcel(Parcel in) {
      return new BlockListStore(in);
    }

    public BlockListStore[] newArray(int size) {
      return new BlockListStore[size];
    }
  };
  public static final String TAG = BlockListStore.class.getSimpleName();

  /**
   * Items the comparator ranks equal, with the same user count and the same name ignoring case,
   * count as one, so the later add is dropped.
   */
  public final SortedSet<BlockItem> entries = Collections.synchronizedSortedSet(new TreeSet<>(new BlockComparator()));

  public BlockListStore() {
    // Throws NullPointerException when the app config has not been set.
    Objects.requireNonNull(wonderchatApp.config);

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    synchronized (this.entries) {
      // Copies under the set's own lock, which the synchronized wrapper requires for iteration.
      dest.writeTypedList(new ArrayList<>(this.entries));
    }
  }

  public BlockListStore(Parcel in) {
    for (BlockItem channel : in.createTypedArrayList(BlockItem.CREATOR)) {
      this.entries.add(channel);
    }
  }

  public static class BlockItem implements Parcelable {
    public static final Creator<BlockItem> CREATOR = new Creator<BlockItem>() {
      public BlockItem createFromParcel(Parcel in) {
        return new BlockItem(in);
      }

      public BlockItem[] newArray(int size) {
        return new BlockItem[size];
      }
    };

    public final int userCount;
    public final boolean enabled;
    public final String name;
    public final String displayName;
    public final String setBy;
    public final String topic;

    public BlockItem(String name, String setBy, String topic, int userCount, boolean enabled) {
      this.name = name;
      this.displayName = InputValidator.capitalize(name);

      this.setBy = setBy;
      this.topic = topic;
      this.userCount = userCount;
      this.enabled = enabled;
    }

    public int describeContents() {
      return 0;
    }

    /**
     * The field order here must match the Parcel constructor; displayName is not written and is
     * rebuilt from name when read.
     */
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.name);
      dest.writeString(this.setBy);
      dest.writeString(this.topic);
      dest.writeInt(this.userCount);
      // enabled is stored as one byte and read back as true only when it is 1.
      dest.writeByte((byte) (this.enabled ? 1 : 0));
    }

    public BlockItem(Parcel in) {
      this.name = in.readString();
      this.displayName = InputValidator.capitalize(this.name);

      this.setBy = in.readString();
      this.topic = in.readString();
      this.userCount = in.readInt();
      this.enabled = in.readByte() == 1;
    }
  }

  public class BlockComparator implements Comparator<BlockItem> {

    public int compare(BlockItem lhs, BlockItem rhs) {
      // More users sort first, then names ignoring case, so 2 users come before 1 and "abc"
      // before "Abd".
      return rhs.userCount == lhs.userCount ? lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase()) : rhs.userCount - lhs.userCount;
    }
  }

}
