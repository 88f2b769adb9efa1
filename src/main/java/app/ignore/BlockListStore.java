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
  public static final Creator<BlockListStore> CREATOR = new Creator() {
    public BlockListStore createFromParcel(Parcel in) {
      return new BlockListStore(in);
    }

    public BlockListStore[] newArray(int size) {
      return new BlockListStore[size];
    }
  };
  public static final String TAG = BlockListStore.class.getSimpleName();

  /**
   * Items of the same kind whose names differ only in case count as equal, so adding the second
   * one has no effect.
   */
  public final SortedSet<BlockItem> blocks = Collections.synchronizedSortedSet(new TreeSet(new BlockComparator()));

  public BlockListStore() {
    // Fails at once when the app config is not set.
    Objects.requireNonNull(wonderchatApp.config);

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    synchronized (this.blocks) {
      // The copy is made under the set's lock so the set is not iterated while another thread
      // changes it.
      dest.writeTypedList(new ArrayList(this.blocks));
    }
  }

  public BlockListStore(Parcel in) {
    for (BlockItem block : in.createTypedArrayList(BlockItem.CREATOR)) {
      this.blocks.add(block);
    }
  }

  public static class BlockItem implements Parcelable {
    public static final Creator<BlockItem> CREATOR = new Creator() {
      public BlockItem createFromParcel(Parcel in) {
        return new BlockItem(in);
      }

      public BlockItem[] newArray(int size) {
        return new BlockItem[size];
      }
    };

    public final int kind;
    public final boolean enabled;
    public final String rawName;
    public final String displayName;
    public final String setBy;
    public final String reason;

    public BlockItem(String n, String l, String r, int k, boolean e) {
      this.rawName = n;
      this.rawName.toLowerCase();
      final String capitalized = InputValidator.capitalize(n);
      this.displayName = capitalized;

      this.setBy = l;
      this.reason = r;
      this.kind = k;
      this.enabled = e;
    }

    public int describeContents() {
      return 0;
    }

    /**
     * The write order must match the order read in BlockItem(Parcel). displayName is not written;
     * it is rebuilt with capitalize.
     */
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.rawName);
      dest.writeString(this.setBy);
      dest.writeString(this.reason);
      dest.writeInt(this.kind);
      dest.writeByte((byte) (this.enabled ? 1 : 0));
    }

    public BlockItem(Parcel in) {
      this.rawName = in.readString();
      this.rawName.toLowerCase();
      final String capitalized = InputValidator.capitalize(this.rawName);
      this.displayName = capitalized;

      this.setBy = in.readString();
      this.reason = in.readString();
      this.kind = in.readInt();
      // Any byte other than 1 reads as false.
      this.enabled = in.readByte() == 1;
    }
  }

  public class BlockComparator implements Comparator {

    public int compare(Object a, Object b) {
      BlockItem lhs = (BlockItem) a;
      BlockItem rhs = (BlockItem) b;
      // Higher kind sorts first, then names ignoring case, so kind 2 comes before kind 1 and "abc"
      // before "Abd".
      return rhs.kind == lhs.kind ? lhs.rawName.toLowerCase().compareTo(rhs.rawName.toLowerCase()) : rhs.kind - lhs.kind;
    }
  }

}
