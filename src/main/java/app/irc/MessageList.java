/*
 * A list of name, value and detail triples that can travel through Android Parcels. writeToParcel
 * writes the items as a typed list, and the Parcel constructor rebuilds them with Tag.CREATOR. Tag
 * writes and reads its three strings in the fixed order name, value, detail, so both sides of each
 * pair must stay in step.
 */
package app.irc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MessageList implements Parcelable {

	public static final Creator<MessageList> CREATOR;
	
	public ArrayList<MessageList.Tag> items;
	
	static
    {
        // Android looks up this static CREATOR field to rebuild instances from a Parcel.
        CREATOR = new Creator<MessageList>() {
			@Override
            public MessageList createFromParcel(final Parcel parcel) {
                return new MessageList(parcel);
            }

            @Override
            public MessageList[] newArray(final int size) {
                return new MessageList[size];
            }
        };
    }
	
	public MessageList() {
		// 20 is only the initial capacity, not a limit.
		this.items = new ArrayList(20);
	}

	public MessageList(final Parcel parcel) {
        this.items = parcel.createTypedArrayList(MessageList.Tag.CREATOR);
    }

    @Override
    public int describeContents() {
		// No file descriptors are written, so this returns 0.
		return 0;
    }
	
	public int size() {
		return items.size();
    }
	
	@Override
	public void writeToParcel(final Parcel parcel, final int n) {
		parcel.writeTypedList(items);
    }
	
    public static class Tag implements Parcelable
    {
        public static final Creator<MessageList.Tag> CREATOR;
		
        public final String detail;
        public final String name;
        public final String value;

		static
        {
            CREATOR = new Creator<MessageList.Tag>() {
				@Override
                public MessageList.Tag createFromParcel(final Parcel parcel) {
                    return new MessageList.Tag(parcel);
                }

                @Override
                public MessageList.Tag[] newArray(final int size) {
                    return new MessageList.Tag[size];
                }
            };
        }
		
        public Tag(final String name, final String value, final String detail) {
            this.name = name;
            this.value = value;
            this.detail = detail;
        }

		/**
		 * The read order must match writeToParcel exactly, or fields land in the wrong slots.
		 */
		public Tag(final Parcel parcel) {
            this.name = parcel.readString();
            this.value = parcel.readString();
            this.detail = parcel.readString();
        }

        @Override
        public int describeContents() {
			return 0;
        }
		
		@Override
		public void writeToParcel(final Parcel parcel, final int n) {
			parcel.writeString(this.name);
            parcel.writeString(this.value);
            parcel.writeString(this.detail);
        }
    }
}
