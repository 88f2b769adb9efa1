/*
 * Indexes chat targets both by id and by lowercase name. A server target is present after
 * construction or clear, and getCurrent falls back to it when no target is current. byName is a
 * LinkedHashMap, so getQueryNames lists queries in insertion order.
 */
package chat.target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class ChatTargetRegistry {

	public final HashMap<Integer, ChatTarget> byId;
	public final LinkedHashMap<String, ChatTarget> byName;

	public ServerTarget serverTarget;
	public volatile ChatTarget currentTarget;

	public ChatTargetRegistry() {
		serverTarget = new ServerTarget();
		currentTarget = serverTarget;

		byName = new LinkedHashMap<String, ChatTarget>();
		byId = new HashMap<Integer, ChatTarget>();

		byName.put(serverTarget.key, serverTarget);
		byId.put(serverTarget.targetId, serverTarget);
	}

	public void add(ChatTarget target) {
		String key = target.key;

		// A second target with the same lowercase key is ignored, so the first one stays
		// registered.
		if (byName.containsKey(key))
			return;

		this.byName.put(key, target);
		this.byId.put(target.targetId, target);
	}

	public void clear() {
		byName.clear();
		byId.clear();

		// The fresh ServerTarget takes a new targetId from the shared counter, so ids held for the
		// old one no longer resolve.
		serverTarget = new ServerTarget();
		currentTarget = serverTarget;

		byName.put(serverTarget.key, serverTarget);
		byId.put(serverTarget.targetId, serverTarget);
	}

	public synchronized ChatTarget getById(int targetId) {
		return byId.get(targetId);
	}

	public ChatTarget getByName(String name) {
		return byName.get(name.toLowerCase());
	}

	public Set<String> getNames() {
		synchronized (byName) {
			// Returns a copy, so callers can iterate it while the registry changes.
			return new HashSet<String>(this.byName.keySet());
		}
	}

	public ArrayList<String> getQueryNames() {
		ArrayList<String> list = new ArrayList<>();

		for(ChatTarget target : this.byName.values()) {
			if (target instanceof QueryTarget)
				list.add(target.key);
		}

		return list;
	}

	public synchronized ChatTarget getCurrent() {
		if (currentTarget == null) {
			serverTarget.setState(2);
			currentTarget = serverTarget;
		}

		return currentTarget;
	}

	public String getCurrentName() {
		ChatTarget target = getCurrent();

		return target.displayName;
	}

	public void remove(String key) {
		key = key.toLowerCase();

		if (byName.containsKey(key)) {
			ChatTarget target = byName.remove(key);
			byId.remove(target.targetId);
		}
	}

	public void rename(String oldKey, String newName) {
		synchronized(byName) {
			oldKey = oldKey.toLowerCase();

			ChatTarget target = byName.get(oldKey);

			// Only channel targets are renamed. The id stays the same, so byId needs no update,
			// while byName moves the target to the new lowercase key: "#Old" renamed to "#New" is
			// stored under "#new".
			if(target != null && target instanceof ChannelTarget) {
				byName.remove(oldKey);

				ChannelTarget ct = (ChannelTarget)target;

				ct.displayName = newName;
				ct.key = newName.toLowerCase();

				byName.put(target.key, target);
			}
		}
	}
}
