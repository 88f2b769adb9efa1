/*
 * Drives the account screens under Robolectric against the local servers. A form helper fills in
 * the registration fields and confirms the birth-date picker. A dialog helper waits for an alert
 * fragment by tag and reads its message. The first test runs, in order, registration, confirmation
 * through the mailed link, a NickServ login, and a password reset made while that login is still
 * open, checking the server's account record after each step. The second test checks the form's
 * own validation and the server's error for a name that is already taken.
 */
package app.account;

import static app.support.LocalServers.account;
import static app.support.LocalServers.await;
import static app.support.LocalServers.mailedLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.chat.dialog.AlertDialogFragment;
import app.support.LocalServers;

import com.pellaza.lib.irc.IRCService;
import com.pellaza.lib.ui.account.AccountConfirmActivity;
import com.pellaza.lib.ui.account.AccountCreateActivity;
import com.pellaza.lib.ui.account.PasswordResetActivity;
import com.pellaza.lib.ui.account.PasswordResetConfirmationActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.wonderchat1.R;

/** Registering, confirming and resetting an account, through the screens, against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    /**
     * Runs once for the class, so both tests and every later run share the same servers and the
     * accounts stored on them.
     */
    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    private static String dialogMessage(FragmentActivity activity, String tag) throws Exception {
        // The dialog is added asynchronously, so this polls for a fragment with the tag before
        // reading it.
        await(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // Assumes the tagged fragment is an AlertDialogFragment and returns its message as plain
        // text.
        return ((AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).message.toString();
    }

    /**
     * The account name arrives through the "account.name" extra, as the drawer passes it, and is
     * not typed in.
     */
    private static AccountCreateActivity registerForm(String account, String password, String email) throws Exception {
        AccountCreateActivity form = Robolectric.buildActivity(AccountCreateActivity.class,
                new Intent().putExtra("account.name", account)).setup().get();
        form.binding.passwordInput.setText(password);
        form.binding.emailInput.setText(email);
        // Registration also needs a birth date, picked from a dialog that only appears after the
        // field is clicked.
        form.binding.birthDateField.performClick();
        await("the date picker", () -> form.getSupportFragmentManager().findFragmentByTag("profile.birthday") != null);
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("profile.birthday");
        // Confirms whatever date the picker opens on, so the test never chooses a specific date.
        picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        // Returns without pressing register, so callers can first check whether the button is
        // enabled.
        return form;
    }

    @Test
    public void registerConfirmAndResetThePasswordWhichNickServTakes() throws Exception {
        // NickServ keeps its accounts across runs: a new name each run.
        String rosa = "rosa" + System.currentTimeMillis() % 100000;
        AccountCreateActivity form = registerForm(rosa, "clave123", rosa + "@gmail.com");
        assertTrue(form.binding.registerButton.isEnabled());
        form.binding.registerButton.performClick();
        // The regex removes every tag between angle brackets from the resource text, so only the
        // visible words are compared.
        assertEquals(form.getString(R.string.account_create_success_message).replaceAll("<[^>]*>", ""),
                dialogMessage(form, "success.dialog"));
        // The record keeps its flags as strings: a new account reads "false" until its mailed link
        // is used.
        assertEquals("false", account(rosa).getProperty("confirmed"));

        // The link in the mail confirms it, after the credentials are asked for.
        AccountConfirmActivity confirm = Robolectric.buildActivity(AccountConfirmActivity.class,
                new Intent(Intent.ACTION_VIEW, mailedLink(rosa, "/confirm"))).setup().get();
        LocalServers.submitCredentials(confirm, rosa, "clave123");
        // The result text only becomes visible once the server has answered, so the confirmed flag
        // is read after the answer.
        await("the confirmation", () -> confirm.resultText.getVisibility() == View.VISIBLE);
        assertEquals("true", account(rosa).getProperty("confirmed"));

        // The confirmed account is a NickServ account: the app logs in with it and its password.
        ServiceController<IRCService> online = LocalServers.accountLogin(rosa, "clave123");

        // A reset is asked for with the account's e-mail, and the mailed link sets the new password.
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class,
                new Intent().putExtra("account", rosa)).setup().get();
        reset.emailInput.setText(rosa + "@gmail.com");
        reset.submitButton.performClick();
        // A progress dialog waits for the server's answer, and goes with it.
        reset.getSupportFragmentManager().executePendingTransactions();
        // Pending transactions are run first so the progress dialog can be found before the
        // server's answer removes it.
        androidx.fragment.app.Fragment progress = reset.getSupportFragmentManager().findFragmentByTag("progress.dialog");
        assertEquals(reset.getString(R.string.dlg_progress_default_text),
                ((android.widget.TextView) progress.requireView().findViewById(R.id.progress_text)).getText().toString());
        // Once the dialog is gone the reply has arrived, so the reset link has been mailed before
        // it is fetched below.
        await("the answer", () -> reset.getSupportFragmentManager().findFragmentByTag("progress.dialog") == null);
        PasswordResetConfirmationActivity newPassword = Robolectric.buildActivity(
                PasswordResetConfirmationActivity.class, new Intent(Intent.ACTION_VIEW, mailedLink(rosa, "/password/reset"))).setup().get();
        ((EditText) newPassword.findViewById(R.id.password_input_edit)).setText("nueva456");
        ((EditText) newPassword.findViewById(R.id.password_repeat_input_edit)).setText("nueva456");
        newPassword.findViewById(R.id.passwordReset).performClick();
        // The stored password changes asynchronously, so it is polled until it equals the new one.
        await("the new password", () -> "nueva456".equals(account(rosa).getProperty("password")));

        // Reset while the nick was online, the new password is NickServ's too.
        online.destroy();
        // Waits for the first session's connection to close before the same name logs in again.
        LocalServers.awaitClosed(online.get().ircClient);
        // Logging in with the new password is itself the check; the session is ended straight
        // away.
        LocalServers.accountLogin(rosa, "nueva456").destroy();
    }

    @Test
    public void badFieldsAreRefusedAndATakenAccountGetsTheServersError() throws Exception {
        // An address without an at sign keeps the register button disabled.
        AccountCreateActivity form = registerForm("teo", "clave123", "teo-sin-arroba");
        assertFalse(form.binding.registerButton.isEnabled());
        form.binding.emailInput.setText("teo@gmail.com");
        form.binding.registerButton.performClick();
        // Waiting for the success dialog ensures "teo" exists before the second attempt.
        dialogMessage(form, "success.dialog");

        AccountCreateActivity again = registerForm("teo", "otra1234", "teo2@gmail.com");
        again.binding.registerButton.performClick();
        // The same name again is refused by the server, and its error code is shown through the
        // matching string.
        assertEquals(again.getString(R.string.error_code_account_already_registered), dialogMessage(again, "error.dialog"));
    }
}
