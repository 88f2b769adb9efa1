/*
 * Drawer callback that loads the current chat target's channel into the side panel fragment once
 * the end-side navigation drawer finishes opening. It only acts when the pager drawer listener's
 * pendingEndDrawerOpen flag is set, and it clears that flag before loading. The other three drawer
 * callbacks do nothing.
 */
package app.chat.listeners;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.pellaza.lib.ui.chat.ContextSensitiveSidePanel;
import com.pellaza.lib.ui.chat.ConversationActivity;

import org.wonderchat1.R;

public class DrawerPanelListener implements DrawerLayout.DrawerListener {
    public final ConversationActivity.PagerDrawerListener drawerListener;

    public DrawerPanelListener(ConversationActivity.PagerDrawerListener pagerDrawerListener) {
        this.drawerListener = pagerDrawerListener;
    }

    @Override
    public void onDrawerSlide(View view, float f) {
    }

    @Override
    public void onDrawerClosed(View view) {
    }

    @Override
    public void onDrawerOpened(View view) {
        // Both checks are needed. If the other drawer opens, the flag stays set and waits for the
        // next opening of the end drawer.
        if (this.drawerListener.pendingEndDrawerOpen && view.getId() == R.id.navigation_view_end) {
            // Cleared before loading, so later openings of the same drawer do not reload the
            // channel.
            this.drawerListener.pendingEndDrawerOpen = false;
            String str = this.drawerListener.activity.chatState.targetRegistry.getCurrent().displayName;
            ContextSensitiveSidePanel contextSensitiveSidePanel = (ContextSensitiveSidePanel) this.drawerListener.activity.getSupportFragmentManager().findFragmentById(R.id.left_nav_fragment);

            // An empty display name or a missing side panel fragment skips the load, and the flag
            // stays cleared either way.
            if (!str.isEmpty() && contextSensitiveSidePanel != null) {
                contextSensitiveSidePanel.loadChannel(str);
            }
        }
    }

    @Override
    public void onDrawerStateChanged(int i) {
    }
}
