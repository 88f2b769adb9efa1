/*
 * ProfileLoader posts this to the UI thread after a cached profile parses. It binds the data
 * first, then shows the content.
 */
package app.profile.editor;

import com.pellaza.lib.ui.profile.ProfileActivity;

public final class ProfileLoadedRunnable implements Runnable {

    public final ProfileLoader loader;

    public ProfileLoadedRunnable(ProfileLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.activity.bindProfileData();
        loader.activity.showContent();
    }

}
