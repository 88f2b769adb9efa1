/*
 * Forwards clicks on a view to the owning ConfirmationActivity's onActionClick, which does nothing
 * unless a subclass overrides it.
 */
package app.account.flow;

import android.view.View;

public final class ActionClickListener
        implements View.OnClickListener {
    public final ConfirmationActivity owner;

    public ActionClickListener(ConfirmationActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.onActionClick();
    }
}
