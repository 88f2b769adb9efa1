package app.chat.listeners;

import android.view.View;

import com.pellaza.lib.ui.chat.ConversationActivity;

/**
 * Opens the profile for the current connection's nickname.
 */
public final class ConversationOpenClickListener implements View.OnClickListener {
    public final ConversationActivity.NavigationHelper navigationHelper;

    public ConversationOpenClickListener(ConversationActivity.NavigationHelper helper) {
        this.navigationHelper = helper;
    }


    @Override
    public final void onClick(View view) {
        ConversationActivity.NavigationHelper navigationHelper2 = this.navigationHelper;
        // Drawers close first so the profile opens over an uncovered screen.
        navigationHelper2.activity.drawerListener.closeDrawers();
        navigationHelper2.activity.openProfile(navigationHelper2.activity.chatState.connectionManager.ownIdentity);
    }
}
