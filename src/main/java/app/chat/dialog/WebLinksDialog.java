/*
 * Shows a message's URLs as a list inside an alert dialog. Each row has a button that opens a
 * popup menu to copy the link or open it. onCreateDialog reads the Message stored under the
 * argument key "message" and inflates the layout. It then backs the RecyclerView with a
 * WebLinksAdapter over message.urls. The adapter makes a WebLinkViewHolder for each row, and each
 * holder's popup reads the URL back from its own text view when an action is picked.
 */
package app.chat.dialog;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.Message;

import androidx.appcompat.widget.PopupMenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import java.util.ArrayList;

import org.wonderchat1.R;

public class WebLinksDialog extends DialogFragment {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();

        final Message message = args.getParcelable("message");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dlg_web_links, null, false);

        builder.setTitle(R.string.dlg_weblinks_title);
        // A null listener means OK only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setView(view);

        // The dialog is built before the list is wired up. It holds the same view instance, so the
        // setup below still shows.
        final AlertDialog dialog = builder.create();
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        if (recyclerView != null) {
            // A missing message, a message without links or a null url list hides the list,
            // leaving only the title and OK.
            if (message != null && message.hasLinks() && message.urls != null) {
                recyclerView.setAdapter(new WebLinksAdapter(message.urls));
                recyclerView.setHasFixedSize(true);

                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL));
                // A layout manager is added only if the layout XML did not declare one; a
                // RecyclerView lays out no rows without one.
                if (recyclerView.getLayoutManager() == null) {
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                }

            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }

        return dialog;
    }

    /**
     * Uses the raw Adapter type, so onBindViewHolder casts to WebLinkViewHolder. The cast holds
     * because onCreateViewHolder creates only that type.
     */
    public class WebLinksAdapter extends RecyclerView.Adapter {

        public final ArrayList<String> links;

        public WebLinksAdapter(ArrayList<String> links) {
            this.links = links;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
            final View view = WebLinksDialog.this.getActivity().getLayoutInflater().inflate(R.layout.dlg_web_links_item, parent, false);
            return new WebLinkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((WebLinkViewHolder) holder).linkText.setText(links.get(position));
        }

        @Override
        public int getItemCount() {
            return links.size();
        }

    }

    public class WebLinkViewHolder extends RecyclerView.ViewHolder {

        public TextView linkText;
        public ImageButton actionsButton;

        public WebLinkViewHolder(View view) {
            super(view);

            linkText = null;
            actionsButton = null;

            linkText = view.findViewById(R.id.linkText);

            actionsButton = view.findViewById(R.id.actionsButton);
            actionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu popupMenu = new PopupMenu(WebLinksDialog.this.getActivity(), v);

                    popupMenu.getMenuInflater().inflate(R.menu.dlg_weblinks_item_menu, popupMenu.getMenu());

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The URL is read from the row's text at tap time, so it is whatever
                            // link the recycled row was last bound to.
                            final String url = linkText.getText().toString();
                            // The copied clip uses the URL as both its label and its text.
                            if (item.getItemId() == R.id.weblinks_copy) {
                                ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE))
                                        .setPrimaryClip(ClipData.newPlainText(url, url));
                            } else if (item.getItemId() == R.id.weblinks_open) {
                                // Hands the parsed URI to whichever app handles ACTION_VIEW for
                                // it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                            // Every item counts as handled, including ids matched by neither
                            // branch.
                            return true;
                        }
                    });

                    popupMenu.show();
                }
            });
        }

    }

}
