/*
 * Click handler for a staff avatar that opens ProfileActivity for that account from the adapter's
 * owning fragment. The account name and id always go into the intent; the signed-in identity's
 * account and stored password are added only when both its account and info.first equal the
 * clicked account, ignoring case.
 */
package app.radio.fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;


import com.pellaza.lib.ui.profile.ProfileActivity;
import com.pellaza.lib.wonderchatApp;

import app.irc.User;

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
        Intent intent = new Intent(adapter.owner.getActivity(), ProfileActivity.class);
        intent.putExtra("profile.account", account);
        intent.putExtra("profile.accountid", accountId);
        User.UserWithInfo currentUser = wonderchatApp.config.connectionManager.ownIdentity;
        // Every link is null-checked first, so a missing identity or info simply opens the profile
        // without those extras.
        if ( currentUser!=null && currentUser.account!=null && currentUser.account.equalsIgnoreCase(account)
                && currentUser.info!=null && currentUser.info.first!=null && currentUser.info.first.equalsIgnoreCase(account) ) {
            intent.putExtra("profile.source", currentUser.account);
            intent.putExtra("profile.password", currentUser.info.second);
        }
        final Fragment fragment = adapter.owner;
        fragment.startActivity(intent);
    }
}
