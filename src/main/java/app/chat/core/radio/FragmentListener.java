/*
 * A one-method callback, so a lambda can implement it.
 */
package app.chat.core.radio;

import androidx.fragment.app.Fragment;

/** A host told of each page fragment that is attached to it. */
public interface FragmentListener {
    void onAttachFragment(Fragment fragment);
}
