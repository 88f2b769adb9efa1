package app.radio.fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import c.o.b.n;

import com.pellaza.lib.ui.profile.ProfileActivity;
import com.pellaza.lib.wonderchatApp;

import app.irc.User;

/**
 * Opens ProfileActivity for one staff row, using the account and accountId captured when that row
 * was bound.
 */
public final class ProfileOpenListener implements View.OnClickListener {

    public final StaffFragment.StaffAdapter adapter;
    public final String account;
    public final String accountId;

    public ProfileOpenListener(StaffFragment.StaffAdapter adapter, String account, String accountId) {
        this.adapter = adapter;
        this.account = account;
        this.accountId = accountId;
    }

    @Override
    public void onClick(final View view) {
        final StaffFragment.StaffAdapter adapter = this.adapter;
        final String account = this.account;
        final String accountId = this.accountId;
        Intent intent = new Intent(adapter.owner.o(), ProfileActivity.class);
        intent.putExtra("profile.account", account);
        intent.putExtra("profile.accountid", accountId);
        User.UserWithInfo currentUser = wonderchatApp.config.state.selfInfo;
        // The extra fields are added only when the signed-in user's account and stored info name
        // both equal the tapped account, ignoring case.
        if ( currentUser!=null && currentUser.account!=null && currentUser.account.equalsIgnoreCase(account)
                && currentUser.info!=null && currentUser.info.first!=null && currentUser.info.first.equalsIgnoreCase(account) ) {
            intent.putExtra("profile.source", currentUser.nick);
            intent.putExtra("profile.password", currentUser.info.second);
        }
        final Fragment fragment = adapter.owner;
        n host = fragment.s;
        // A tap that arrives after the owner fragment is detached ends in IllegalStateException;
        // the profile is never opened.
        if ( host == null ) {
            throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
        } else {
            host.l(fragment, intent, -1, null);
            return;
        }
    }
}
