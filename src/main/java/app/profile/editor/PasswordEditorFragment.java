/*
 * Lets the user enter a new account password and sends it one of two ways: as a NickServ SET
 * PASSWORD line over the live IRC connection, or through the account API's change-password
 * request. onViewCreated wires the inputs and prefills the current password, and
 * PasswordTextWatcher enables the change button only while the new text passes validation.
 * changePassword, called from onDetailShow and reachable by the button's listener, does nothing
 * until newPassword holds a non-empty value. Results arrive as EventBus events, subscribed only
 * between onStart and onStop, and each one is shown as an alert dialog. loadFromIntent and
 * saveToIntent carry the password under the "profile.password" extra.
 */
package app.profile.editor;

import android.content.Intent;
import com.android.volley.RequestQueue;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.pellaza.lib.wonderchatApp;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.account.AccountApi;
import app.event.NickServMessage;
import app.event.SimpleEvent;
import app.irc.IrcClient;
import app.irc.InputValidator;
import app.irc.User;
import app.ignore.IrcSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.wonderchat1.R;

public class PasswordEditorFragment extends ProfileDetailFragment {
    /**
     * Serves as both the request tag and the listener name, so onStop's cancelRequests(CLASS_NAME)
     * matches exactly the requests queued by changePassword.
     */
    public static final String CLASS_NAME = PasswordEditorFragment.class.getCanonicalName();

    public Button                changeButton;
    /**
     * Copied from accountPassword in onViewCreated, and required by the API path as the current
     * credential.
     */
    public String                initialPassword;
    public String                newPassword;
    public TextInputEditText     passwordInput;
    public TextInputLayout       passwordLayout;

    @Override
    public int getDescriptionRes() {
        return R.string.profile_editor_detail_password_description;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_editor_detail_password;
    }

    @Override
    public void loadFromIntent(final Intent intent) {
        super.loadFromIntent(intent);

        if (intent == null)
            return;

        // Only a non-empty extra reaches the argument bundle, so a null or empty password leaves
        // any value already stored there.
        if (intent.hasExtra("profile.password")) {
            String password = intent.getStringExtra("profile.password");

            if (password != null && !password.isEmpty())
                getArgumentBundle().putString("profile.password", password);
        }
    }

    @Override
    public void saveToIntent(final Intent intent) {
        if (hasVisibilityGroup)
            intent.putExtra("detail.visibility", visibilityPublic);

        // Validation runs on the raw text, but the stored extra is trimmed. Null is passed as the
        // message builder because no error text is shown here, and invalid input writes no
        // password extra.
        if (passwordInput != null && passwordInput.getText() != null &&
            InputValidator.validatePassword(getContext(), null, passwordInput.getText().toString()))
            intent.putExtra("profile.password", passwordInput.getText().toString().trim());
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void onDetailShow() {
        changePassword();
    }

    public void changePassword() {
        // With no new password there is nothing to send on either path.
        if (newPassword == null || newPassword.isEmpty())
            return;

        boolean sentIfIrcClient = false;

        // The IRC path needs a live session, a non-null client and a logged-in user whose account
        // equals accountName ignoring case. Otherwise control falls through to the API.
        if (wonderchatApp.config.isConnected()) {
            IrcSession session = wonderchatApp.config;
            User socket = session.connection.user;
            IrcClient lvbot = session.client;

            if (lvbot != null && socket.hasAccount() && socket.account.equalsIgnoreCase(accountName)) {
                sentIfIrcClient = true;

                // Cambiar contraseña en los Servicios de Red
                final String line = "PRIVMSG NickServ :SET PASSWORD " + newPassword;
                lvbot.queueLine(line);
            }
        }

        // Once the NickServ line is queued the API request is skipped, so one call never sends the
        // password both ways.
        if (sentIfIrcClient)
            return;

        // The API request authenticates with the current password, so without it nothing is sent
        // and no result event follows.
        if (initialPassword == null || initialPassword.isEmpty())
            return;
        if (newPassword == null || newPassword.isEmpty())
            return;

        // Cambiar contraseña mediante la API de cuentas
        AccountApi.Endpoint action = AccountApi.Endpoint.CHANGE_PASSWORD;
        RequestQueue queue = AccountApi.getRequestQueue();
        // The request carries the account name and current password as credentials, and the new
        // password is added afterwards as the "new_password" parameter.
        AccountApi.CredentialsRequest request = new AccountApi.CredentialsRequest(action, accountName, initialPassword,
            new AccountApi.ResponseListener(action, CLASS_NAME));
        request.params.put("new_password", newPassword);
        request.setTag(CLASS_NAME);
        queue.add(request);
    }

    @Override
    public void onStart() {
        // Registration here pairs with unregistration in onStop, so result events posted while the
        // fragment is stopped are not delivered to it.
        super.onStart();
        // Registrar eventos
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Desregistrar eventos
        EventBus.getDefault().unregister(this);
        // Cancelar peticiones
        AccountApi.cancelRequests(CLASS_NAME);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The current-password field is a local because it is only prefilled here and never read
        // back.
        changeButton = view.findViewById(R.id.password_change_btn);
        TextInputEditText currentPasswordInput = view.findViewById(R.id.password_current_input_text);
        passwordInput = view.findViewById(R.id.password_input_text);
        passwordLayout = view.findViewById(R.id.password_input_layout);
        passwordInput.addTextChangedListener(new PasswordTextWatcher());
        initialPassword = accountPassword;

        if (initialPassword != null && !initialPassword.isEmpty())
            currentPasswordInput.setText(initialPassword);

        // The button stays disabled until PasswordTextWatcher sees valid text.
        changeButton.setEnabled(false);
        changeButton.setOnClickListener(new NameChangeClickListener(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusApiJSONResponseErrorEvent(final AccountApi.ServerErrorResult event) {
        showAlertDialog(R.string.change_password,
            "Error cambiando la contraseña: "
                + event.errorId, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusApiJSONResponseSuccessEvent(final AccountApi.SuccessResult event) {
        showAlertDialog(R.string.change_password,
            "Se ha cambiando la contraseña", true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusJSONExceptionEvent(final AccountApi.ParseErrorResult event) {
        showAlertDialog(R.string.change_password,
            "Error cambiando la contraseña: "
                + event.exception.getLocalizedMessage(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusNickServPasswordEvent(final NickServMessage event) {
        // NickServ replies for other nicks are ignored; the comparison ignores case, like the
        // account check in changePassword.
        if (!event.nick.equalsIgnoreCase(accountName))
            return;

        // Unlike the other handlers, the dialog's flag comes from the event's isIdentified value
        // rather than a fixed true.
        showAlertDialog(R.string.change_password, event.text, (event.isIdentified));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusReadOnlyServicesEvent(final SimpleEvent event) {
        showAlertDialog(R.string.change_password, "Los Servicios de Red están en modo sólo-lectura. Intenta cambiar tu contraseña más tarde.", true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusVolleyExceptionEvent(final AccountApi.NetworkErrorResult event) {
        showAlertDialog(R.string.change_password,
            "Error cambiando la contraseña: "
                + event.exception.getLocalizedMessage(), true);
    }

    public class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            StringBuilder errorMsg = new StringBuilder();
            // validatePassword writes its reason into errorMsg when it rejects the text, and that
            // reason becomes the layout's error.
            boolean isValid = InputValidator.validatePassword(getContext(), errorMsg, s.toString());

            if (!isValid) {
                passwordLayout.setError(errorMsg.toString());
                changeButton.setEnabled(false);
            }
            else {
                // Clearing the error with null removes the message once the text becomes valid
                // again.
                passwordLayout.setError(null);
                changeButton.setEnabled(true);
            }
        }
    }
}
