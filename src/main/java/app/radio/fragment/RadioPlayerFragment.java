/*
 * Radio player screen built around one floating button that plays or stops the stream through the
 * hosting RadioPlayerActivity, which it casts to and so requires as its host. The button icon is
 * chosen from the playing state when the view is created, and starting playback also shows a
 * connecting snackbar over the main content.
 */
package app.radio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellaza.lib.radio.RadioService;
import com.pellaza.lib.ui.radio.RadioPlayerActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import org.wonderchat1.R;

public class RadioPlayerFragment extends BaseFragment {

    public FloatingActionButton playFab;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates its own layout directly, the same one getLayoutResource names, instead of going
        // through the base class method.
        View fragmentView = inflater.inflate(R.layout.fragment_radio_player, container, false);
        if (fragmentView != null) {
            playFab = fragmentView.findViewById(R.id.radio_player_fab);
            final View contentView = fragmentView.findViewById(R.id.main_content);
            if (playFab != null) {
                playFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        final RadioPlayerActivity activity = (RadioPlayerActivity) getActivity();
                        if (activity.isRadioPlaying()) {
                            activity.stopRadio(view);
                        } else {
                            // A null binder means the service is not bound yet, so play is still
                            // requested; a bound service that is connecting blocks a second start.
                            final RadioService.RadioBinder binder = activity.radioBinder;
                            // Only start playback when the service is not already connecting.
                            if (binder == null || !binder.getService().connecting) {
                                activity.playRadio(view);
                                Snackbar.make(contentView, contentView.getResources().getText(R.string.radio_snackbar_connecting), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }
        // Stop icon while playing, play icon otherwise, as of the moment the view is created.
        final int fabDrawableResource = ((RadioPlayerActivity) getActivity()).isRadioPlaying() ? R.drawable.ic_stop_black_24dp : R.drawable.ic_play_arrow_black_24dp;
        playFab.setImageResource(fabDrawableResource);

        return fragmentView;
    }

    @Override
    public int getNavId() {
        return R.id.radio_player;
    }

    @Override
    public int getTitleResource() {
        return R.string.app_name_radio;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_radio_player;
    }
}
