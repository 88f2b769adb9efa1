package app.chat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.Message;

import c.b.i.m0;

import java.util.ArrayList;

import org.wonderchat1.R;

/**
 * Lists the links of the Message passed under the "message" key, with an actions button on each
 * row.
 */
public class WebLinksDialog extends c.o.b.c_2 {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public Dialog J0(Bundle savedInstanceState) {
        final Bundle args = this.f;

        // Null when the caller set no "message"; the list is then hidden below.
        final Message message = args.getParcelable("message");

        final c.b.c.j_2.a builder = new c.b.c.j_2.a(o());

        final View view = o().getLayoutInflater().inflate(R.layout.dlg_web_links, null, false);

        builder.e(R.string.dlg_weblinks_title);
        builder.c(android.R.string.ok, null);
        builder.f(view);

        // The dialog is built before the list is filled; view is the same object given to
        // builder.f, so the changes below still appear.
        final c.b.c.j_2 dialog = builder.a();
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        if (recyclerView != null) {
            // All three checks are needed: hasLinks() alone does not cover urls being null, and
            // the adapter calls size() on the list.
            if (message != null && message.hasLinks() && message.urls != null) {
                recyclerView.setAdapter(new WebLinksAdapter(message.urls));
                recyclerView.setHasFixedSize(true);

                recyclerView.g(new c.x.b.l(o(), RecyclerView.VERTICAL));
                // A layout manager set in the layout is kept. Without any layout manager,
                // RecyclerView lays out no rows, so a vertical one is added.
                if (recyclerView.getLayoutManager() == null) {
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(o());
                    layoutManager.D1(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                }

            } else {
                // With nothing to list, only the title and the OK button remain.
                recyclerView.setVisibility(View.GONE);
            }
        }

        return dialog;
    }

    /**
     * Holds the given list itself, not a copy, and shows one row per URL.
     */
    public class WebLinksAdapter extends RecyclerView.e_2 {

        public final ArrayList<String> links;

        public WebLinksAdapter(ArrayList<String> links) {
            this.links = links;
        }

        @Override
        public RecyclerView.b0 e(ViewGroup parent, int viewType) {
            final View view = WebLinksDialog.this.o().getLayoutInflater().inflate(R.layout.dlg_web_links_item, parent, false);
            return new WebLinkViewHolder(view);
        }

        @Override
        public void d(RecyclerView.b0 holder, int position) {
            ((WebLinkViewHolder) holder).linkText.setText(links.get(position));
        }

        @Override
        public int a() {
            return links.size();
        }

    }

    /**
     * The row layout must contain actionsButton, or the setOnClickListener call below throws
     * NullPointerException.
     */
    public class WebLinkViewHolder extends RecyclerView.b0 {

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
                    // The popup is anchored to the button that was tapped.
                    final m0 popupMenu = new m0(WebLinksDialog.this.o(), v);

                    popupMenu.a().inflate(R.menu.dlg_weblinks_item_menu, popupMenu.b);

                    popupMenu.e = new m0.a() { };

                    if (!popupMenu.d.f()) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }
                }
            });
        }

    }

}
