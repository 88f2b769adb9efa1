package app.chat.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertController;

import c.b.c.j_2;
import c.o.b.c_2;
import org.wonderchat1.R;

public class PermissionRequestDialog extends c_2 {
    public final static int NONE = 0;

    public interface PermissionResultListener {
        void launchIntent(Intent i);
    }

    @Override
    public @NonNull
    Dialog J0(Bundle savedInstanceState) {
        Bundle b = f;
        // "permission.message" must hold a string resource id for the body. "permission.intent"
        // goes to IntentForwardListener together with this dialog.
        int msgId = b.getInt("permission.message");
        Intent i = b.getParcelable("permission.intent");
        j_2.a builder = new j_2.a(w0());

        builder.e(R.string.permission_request_dialog_title);
        AlertController.b_2 params = builder.b;
        params.f = params.a.getText(msgId);
        builder.c(R.string.permission_request_dialog_positive_btn, new IntentForwardListener(this, i));
        builder.b(R.string.permission_request_dialog_negative_btn, null);

        return builder.a();
    }
}
