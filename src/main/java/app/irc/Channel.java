/*
 * Tracks one IRC channel's members and notifies registered listeners when the member list changes.
 * Members are kept in a synchronized TreeSet ordered by PrefixComparator, which ranks each user by
 * their mode prefix in this channel and then by lowercase nick, so iteration yields higher ranks
 * first. updateMember changes the set and then calls dispatchEvent, which takes a snapshot of the
 * listener set and calls each listener while still holding the listener lock. dispose sends a
 * clear event and then drops every listener.
 */
package app.irc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class Channel
{
    public static String TAG;
    /**
     * Filled on the first getKey call and then reused; name is final, so it never needs resetting.
     */
    public String cachedKey;

    public final IrcClient connection;
    public final String name;
    /**
     * Computed once with the default locale and returned as-is by getLowerName.
     */
    public final String lowerName;
    public final Set<Listener> listeners;
    public boolean joined;
    public final SortedSet<User> members;
    public String topic;
    
    public static abstract interface Listener {
		public abstract void onClear();
		public abstract void onAdd(final String nick);
		public abstract void onRemove(final String nick);
		public abstract void onUpdate(final String nick);
	}
	
    static {
        TAG = "c";
    }
	
    public Channel(final IrcClient connection, final String name) {
        // A synchronized set still needs an explicit lock for iteration, and dispatchEvent takes
        // it.
        this.listeners = Collections.synchronizedSet(new HashSet<Listener>());
        this.joined = false;
        // The comparator reads each user's current mode in this channel, so a user's mode should
        // only change while the user is out of the set; otherwise remove and contains may not find
        // the user.
        this.members = Collections.<User>synchronizedSortedSet(new TreeSet<User>(new PrefixComparator()));
        this.connection = connection;
        this.name = name;
        this.lowerName = name.toLowerCase();
    }
	
    public void addListener(final Listener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public void dispose() {
		// Listeners receive onClear before they are dropped.
		this.dispatchEvent(0, null);
        this.listeners.clear();
    }
	
    /**
     * Event codes are 0 clear, 1 add, 2 remove and 3 update; any other code is ignored.
     */
    public final void dispatchEvent(final int event, final String nick) {
		synchronized (this.listeners) {
          // The array snapshot means a listener that adds or removes listeners from inside a
          // callback, which re-enters this lock on the same thread, cannot break the loop.
          final Listener[] array = listeners.toArray(new Listener[listeners.size()]);
          for (int i = 0; i < array.length; i++) {
            final Listener listener = array[i];
            if (listener != null) {
              switch (event) {
              	 case 0:
					listener.onClear();
					break;
            	case 1:
					listener.onAdd(nick);
					break;
                case 2:
					listener.onRemove(nick);                	
					break;
            	case 3:
					listener.onUpdate(nick);
                    break;
                }
            }
          }
        }
    }
	
    public String getKey() {
		if (this.cachedKey == null) {
          this.cachedKey = InputValidator.capitalize(this.name);
		}
		
		return this.cachedKey;
	}
	
	public final String getLowerName() {
		return this.lowerName;
	}

    public final ArrayList<String> getNicks() {
		final ArrayList<String> list = new ArrayList<String>();
		// Iterating a synchronized set requires holding its lock. The result follows comparator
		// order, so the highest rank comes first.
		synchronized (this.members) {
          final Iterator<User> iterator = this.members.iterator();
          while (iterator.hasNext()) {
            final User user = iterator.next();
            list.add(user.nick);
          }
        }
		return list;
	}
	
    public final ArrayList<UserInfo> getUserInfos() {
		final ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		synchronized (this.members) {
          final Iterator<User> iterator = this.members.iterator();
          while (iterator.hasNext()) {
            final User user = iterator.next();
            // The user's host is passed as the display value.
            list.add(new UserInfo(user.nick, user.account, user.host));
          }
        }
		return list;
	}
	
    public void removeListener(final Listener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }
	
	/**
	 * If remove is true, the user is removed and event 2 fires; otherwise the user is added and event 1
	 * fires. The event fires even when the set did not change.
	 */
	public void updateMember(final User user, final boolean remove) {
		if (remove) {
			this.members.remove(user);
			dispatchEvent(2, user.nick);
		}
		else {
			this.members.add(user);
			dispatchEvent(1, user.nick);
		}
    }
	
	public class PrefixComparator implements Comparator<User>
	{
		@Override
		public int compare(final User user, final User user2) {
			Object[] array = { Channel.this.name, user.nick, user2.nick };
			String.format("%s: TreeSet- Comparator: %s <=> %s", array);
			// Identical users compare as 0 before their ranks are read.
			if (user.equals(user2)) {
				array = new Object[] { Channel.this.name, user.nick, user2.nick };
				String.format("%s: TreeSet- Comparator: objects are equal: %s = %s", array);
				return 0;
			}
			final int rank = user.getRank(Channel.this);
			final int rank2 = user2.getRank(Channel.this);
			array = new Object[] { Channel.this.name, user.nick, rank, user2.nick, rank2 };
			String.format("%s: TreeSet- Comparator: prefixes - %s(%d) <=> %s(%d)", array);
			int n;
			// rank2 - rank puts higher ranks first: an op with rank 2 against a voiced user with
			// rank 1 gives -1, so the op sorts earlier. Ranks are small, so the subtraction cannot
			// overflow.
			if ((n = rank2 - rank) == 0) {
				// Two distinct User objects with the same rank and the same nick compare as 0, so
				// the set keeps only the first one added.
				n = user.lowerNick.compareToIgnoreCase(user2.lowerNick);
				array = new Object[] { Channel.this.name, n };
				String.format("%s: TreeSet- Comparator: by name: %d", array);
			}
			return n;
		}
	}
}
