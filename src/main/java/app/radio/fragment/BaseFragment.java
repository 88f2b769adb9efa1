/*
 * Abstract base for the radio screens: each subclass names its navigation item, title string and
 * layout, and the shared onCreateView inflates that layout into the container without attaching
 * it, leaving attachment to the fragment manager.
 */
package app.radio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResource(), container, false);
    }

    public abstract int getNavId();
    public abstract int getTitleResource();
    public abstract int getLayoutResource();
}
