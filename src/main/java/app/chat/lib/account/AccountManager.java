/*
 * A process-wide singleton that keeps a thread-safe set of registered objects, compared by
 * identity.
 */
package app.chat.lib.account;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Keeps the objects that registered while they are active, such as a playing radio. */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    /**
     * The set is backed by an IdentityHashMap, so objects match by reference, not by equals.
     * synchronizedSet guards add and remove, but iterating the set still needs a lock on it.
     */
    public final Set<Object> registered = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Registering the same object twice keeps one entry, and unregistering removes it completely.
     */
    public void register(Object object) {
        registered.add(object);
    }

    public void unregister(Object object) {
        registered.remove(object);
    }
}
