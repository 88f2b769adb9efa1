/*
 * Base for screens opened from a link carrying nick and code query parameters; they confirm an
 * account action and show the outcome inline. onCreate rejects links without both values and
 * builds the layout. It then needs an email: it takes it from the connected own identity when that
 * account matches the nick, and otherwise asks for it through CredentialsDialog. Once nick and
 * email are known, the inline progress bar is shown and the subclass's onAccountReady starts the
 * work. On success, result events hide the progress bar and reveal resultText; errors still use
 * the base error dialog.
 */
package app.account.flow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pellaza.lib.wonderchatApp;
import com.google.android.material.appbar.MaterialToolbar;

import app.account.AccountApi;
import app.chat.dialog.CredentialsDialog;
import app.ignore.IrcSession;
import app.irc.User;
import app.ignore.TextPair;

import java.util.Set;

import org.wonderchat1.R;

public abstract class ConfirmationActivity extends BaseDialogActivity
        implements CredentialsDialog.CredentialsListener {
    /**
     * nick and code are set only from a link where both are non-empty; submit may later replace
     * nick and email.
     */
    public String nick;
    public String code;
    public String email;
    public ProgressBar progressBar;
    public TextView resultText;
    public Button actionButton;

    /**
     * These -1 ids are not read by this class's showSuccessDialog, which reveals resultText
     * instead of building the base success dialog.
     */
    @Override
    public int getSuccessTitle() {
        return -1;
    }

    @Override
    public int getSuccessMessage() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                Set<String> params = data.getQueryParameterNames();
                // Both parameters must be present and non-empty. A link missing either leaves the
                // fields null, and the screen is then closed as cancelled below.
                if (params.contains("nick") && params.contains("code")) {
                    String nick = data.getQueryParameter("nick");
                    String code = data.getQueryParameter("code");
                    if (nick != null && !nick.isEmpty() && code != null && !code.isEmpty()) {
                        this.nick = nick;
                        this.code = code;
                    }
                }
            }
        }
        if (this.nick == null || this.code == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        LayoutInflater layoutInflater = getLayoutInflater();
        View rootView = layoutInflater.inflate(R.layout.activity_base_confirmation, null, false);
        // Each lookup records its id first, so the exception in the matching else branch names the
        // view that was missing.
        int id;
        MaterialToolbar toolbar;
        ProgressBar progressBar =
                rootView.findViewById(id = R.id.progress_bar);
        if (progressBar != null) {
            TextView resultText =
                    rootView.findViewById(id = R.id.result);
            if (resultText != null) {
                Button actionButton =
                        rootView.findViewById(id = R.id.result_action);
                if (actionButton != null) {
                    LinearLayout resultContent =
                            rootView.findViewById(id = R.id.result_content);
                    if (resultContent != null) {
                        toolbar =
                                rootView.findViewById(id = R.id.toolbar);
                        if (toolbar != null) {
                            // The layout's root must be a CoordinatorLayout, or this cast throws.
                            setContentView((CoordinatorLayout) rootView);
                            this.progressBar = progressBar;
                            this.resultText = resultText;
                            // The result text and action button stay hidden until a result shows
                            // them; showSuccessDialog reveals resultText.
                            this.resultText.setVisibility(View.GONE);
                            this.actionButton = actionButton;
                            this.actionButton.setVisibility(View.GONE);
                            this.actionButton.setOnClickListener(new ActionClickListener(this));
                        } else {
                            String name = rootView.getResources().getResourceName(id);
                            throw new NullPointerException("Missing required view with ID: " + name);
                        }
                    } else {
                        String name = rootView.getResources().getResourceName(id);
                        throw new NullPointerException("Missing required view with ID: " + name);
                    }
                } else {
                    String name = rootView.getResources().getResourceName(id);
                    throw new NullPointerException("Missing required view with ID: " + name);
                }
            } else {
                String name = rootView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: " + name);
            }
        } else {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + name);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        IrcSession config = wonderchatApp.config;
        User.UserWithInfo ownUser = config.connectionManager.ownIdentity;
        // The email is taken from the session only when connected and the own identity's account
        // equals the link's nick, ignoring case; info.second supplies it.
        if (config.isConnected() && ownUser.hasAccount() &&
                ownUser.account.equalsIgnoreCase(this.nick)) {
            TextPair info = ownUser.info;
            if (info != null) {
                this.email = info.second;
            }
        }
        // Without an email, the user is asked through CredentialsDialog, whose answer arrives in
        // submit or cancel; onAccountReady is not called until then.
        if (this.email == null || this.email.isEmpty()) {
            String account = this.nick;
            CredentialsDialog dialog = new CredentialsDialog();
            Bundle args = new Bundle();
            args.putString("account", account);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), CredentialsDialog.class.getSimpleName());
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate();
            onAccountReady();
        }
    }

    @Override
    public void cancel() {
        finish();
    }

    @Override
    public void submit(String emailPassword, String appealMessage) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.animate();
        nick = emailPassword;
        email = appealMessage;
        onAccountReady();
    }

    @Override
    public void hideProgressDialog() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showSuccessDialog(AccountApi.SuccessResult result) {
        hideProgressDialog();
        resultText.setVisibility(View.VISIBLE);
    }

    /**
     * Subclasses start their request here once nick, code and email are set.
     */
    public abstract void onAccountReady();

    /**
     * Called by ActionClickListener when actionButton is pressed; does nothing unless overridden.
     */
    public void onActionClick() {
    }
}
