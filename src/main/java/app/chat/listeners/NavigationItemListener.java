/*
 * Navigation drawer menu handler. It closes the activity's drawers first, then passes the chosen
 * item to the activity's static handler. Any exception the handler throws is recorded in
 * Crashlytics rather than escaping the callback.
 */
package app.chat.listeners;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.view.MenuItem;

import com.pellaza.lib.ui.chat.ConversationActivity;
import com.google.android.material.navigation.NavigationView;

public class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final ConversationActivity.NavigationHelper navigationHelper;

    public NavigationItemListener(ConversationActivity.NavigationHelper navigationHelper) {
        this.navigationHelper = navigationHelper;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        this.navigationHelper.activity.drawerListener.closeDrawers();
        try {
            ConversationActivity.handleNavigatorItemSelected(this.navigationHelper.activity, menuItem);
            // Returning false in both paths tells NavigationView not to display the item as
            // selected.
            return false;
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            return false;
        }
    }
}
