/*
 * Click handler that closes the activity's drawers and then opens the profile of the connection
 * manager's own identity. It reaches the activity, drawers and connection state through the
 * navigation helper.
 */
package app.chat.listeners;

import android.view.View;

import com.pellaza.lib.ui.chat.ConversationActivity;

public final class ConversationOpenClickListener implements View.OnClickListener {
    public final ConversationActivity.NavigationHelper navigationHelper;

    public ConversationOpenClickListener(ConversationActivity.NavigationHelper helper) {
        this.navigationHelper = helper;
    }


    @Override
    public final void onClick(View view) {
        this.navigationHelper.activity.drawerListener.closeDrawers();
        this.navigationHelper.activity.openProfile(this.navigationHelper.activity.chatState.connectionManager.ownIdentity);
    }
}
