/*
 * Runnable that scrolls a list to its last item. The target is computed when run() executes, as
 * the adapter's item count minus one, so items added before then are included. For example, with
 * five items it scrolls to position 4.
 */
package app.chat.pager;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollToEndRunnable implements Runnable {
    public final RecyclerView recyclerView;
    public final RecyclerView.Adapter adapter;

    public ScrollToEndRunnable(ConversationPagerAdapter conversationPagerAdapter, RecyclerView list, RecyclerView.Adapter adapter) {
        this.recyclerView = list;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        this.recyclerView.scrollToPosition(this.adapter.getItemCount() - 1);
    }
}
