/*
 * Lists the radio staff: the downloaded JSON array of objects with "account" and "accountid"
 * becomes StaffMember entries sorted by account, shown by StaffAdapter with an avatar, name and a
 * star when the connection manager finds that user. onCreateView hides the list behind a progress
 * bar and onViewCreated attaches the adapter; when loading ends, whether with data, empty or
 * failed, showContent cross-fades from the bar to the list. The adapter reads the shared staff
 * list directly, so changes to it must be followed by a notify.
 */
package app.radio.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.pellaza.lib.wonderchatApp;

import de.hdodenhof.circleimageview.CircleImageView;

import app.chat.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.wonderchat1.R;

public class StaffFragment extends JsonListFragment {

    public RecyclerView staffList;

    public StaffAdapter adapter;

    public ProgressBar progressBar;

    /**
     * Platform short animation time in milliseconds, used for both fades.
     */
    public int animDuration;

    @Override
    public int getUrlResource() {
        return R.string.url_radio_staff;
    }

    @Override
    public int getNavId() {
        return R.id.radio_djs;
    }

    @Override
    public int getTitleResource() {
        return R.string.menu_radio_djs;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_radio_staff;
    }

    @Override
    public void onDataLoaded(final JSONArray jsonArray) {
        final int arrayLength = jsonArray.length();
        // An empty array leaves any earlier staff in place and just reveals the list.
        if (arrayLength < 1) {
            showContent();
            return;
        }
        // An entry lacking "account" or "accountid" is skipped on its own, and the rest still
        // load. A second load replaces the first.
        staff.clear();
        for (int i=0; i<arrayLength; i++) {
            try {
                final JSONObject staffMemberObject = jsonArray.getJSONObject(i);
                final String account = staffMemberObject.getString("account");
                final String accountId = staffMemberObject.getString("accountid");
                staff.add(new StaffMember(account, accountId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!staff.isEmpty()) {
            // StaffMember.compareTo orders by account with case-sensitive String order, so "Zoe"
            // comes before "adam".
            Collections.sort(staff);
            // The adapter is null until onViewCreated runs. After that it reads staff directly while binding.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        showContent();
    }

    public final ArrayList<StaffMember> staff = new ArrayList<>();

    @Override
    public void onLoadFailed() {
        super.onLoadFailed();
        showContent();
    }

    public final void showContent() {
        // Before onCreateView has run, or when a view lookup found nothing, the call does nothing.
        if (staffList == null || progressBar == null) {
            return;
        }
        // Already visible means the fade has run, so a second load or a failure does not restart
        // it.
        if (staffList.getVisibility() == View.VISIBLE) {
            return;
        }
        // Alpha is zeroed before showing so the list fades in from transparent rather than
        // appearing at once.
        staffList.setAlpha(0f);
        staffList.setVisibility(View.VISIBLE);
        // setListener(null) clears any listener left on this view's animator.
        staffList.animate()
                .alpha(1f)
                .setDuration(animDuration)
                .setListener(null);
        progressBar.animate()
                .alpha(0f)
                .setDuration(animDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // Hidden only once its fade finishes, so it stays laid out while fading.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_radio_staff, container, false);
        if (view == null) {
            return null;
        }

        staffList = view.findViewById(R.id.staff_list);

        staffList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        if (staffList.getLayoutManager() == null) {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setStackFromEnd(false);
            layoutManager.setReverseLayout(false);
            staffList.setLayoutManager(layoutManager);
        }

        progressBar = view.findViewById(R.id.progress);

        animDuration = getResources()
                .getInteger(android.R.integer.config_shortAnimTime);

        // Starting state: list hidden and progress bar shown, until showContent swaps them.
        if (staffList != null && progressBar != null) {
            staffList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate();
        }

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        if (staffList == null) {
            return;
        }
        // Works whether staff is still empty or already loaded, since it reads staff on each bind.
        adapter = new StaffAdapter();
        staffList.setAdapter(adapter);
    }

    public class StaffAdapter extends RecyclerView.Adapter {

        // Fragment that owns this adapter, used to open profiles from it.
        final StaffFragment owner = StaffFragment.this;

        @Override
        public int getItemCount() {
            return staff.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final StaffViewHolder staffHolder = (StaffViewHolder) holder;

            final StaffMember staffMember = staff.get(position);

            final String account = staffMember.account;
            final String accountId = staffMember.accountId;
            // A star marks staff the connection manager can find as a user; otherwise the icon is
            // hidden so a reused holder does not keep an earlier star.
            if (wonderchatApp.config.connectionManager.findUser(account) == null) {
                staffHolder.statusView.setVisibility(View.GONE);
            } else {
                staffHolder.statusView.setVisibility(View.VISIBLE);
                staffHolder.statusView.setImageResource(R.drawable.ic_star_v_24dp);
            }
            staffHolder.nameView.setText(account);

            staffHolder.avatar.setVisibility(View.VISIBLE);
            // Placeholder first, so a reused holder does not keep showing the previous member's
            // picture while the new avatar loads or when there is none.
            staffHolder.avatar.setImageResource(R.drawable.avatar_placeholder);
            staffHolder.avatar.setClickable(true);
            // A new listener per bind carries this row's account and id to ProfileOpenListener.
            staffHolder.avatar.setOnClickListener(new ProfileOpenListener(this, account, accountId));

            // Without an account id no avatar is requested and the placeholder stays.
            if (accountId != null && !accountId.isEmpty()) {
                ImageLoader.loadAvatar(staffHolder.avatar, accountId);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = StaffFragment.this.getLayoutInflater().inflate(R.layout.radio_staff_list_item, parent, false);
            return new StaffViewHolder(view);
        }
    }

    public static class StaffViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatar;

        public TextView nameView;

        public ImageView statusView;

        public StaffViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.users_list_item_avatar);
            nameView = itemView.findViewById(R.id.users_list_item_nick);
            statusView = itemView.findViewById(R.id.users_list_item_channel_status);

            // Hidden until onBindViewHolder makes it visible.
            avatar.setVisibility(View.GONE);
        }
    }

    public static class StaffMember implements Comparable {

        public final String account;

        public final String accountId;

        public StaffMember(final String account, final String accountId) {
            this.account = account;
            this.accountId = accountId;
        }

        @Override
        public int compareTo(final Object o) {
            // Only StaffMember arguments are accepted; any other type throws ClassCastException at
            // the cast.
            final StaffMember staffMember = (StaffMember) o;
            return account.compareTo(staffMember.account);
        }
    }
}
