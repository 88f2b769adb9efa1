/*
 * Pager adapter that turns a list of chat targets into swipeable pages, each showing a
 * RecyclerView of that conversation's messages. The pages list drives the count, titles, and
 * lookups by position or key. The views map records which positions currently have an inflated
 * view, and instantiateItem and destroyItem keep that map in step with the ViewPager. Page views
 * and message adapters are built only when the pager asks for a position, and are rebuilt each
 * time.
 */
package app.chat.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellaza.lib.ui.chat.ConversationActivity;

import app.ignore.IrcSession;
import chat.target.ChatTarget;

import java.util.HashMap;
import java.util.LinkedList;

import org.wonderchat1.R;

public class ConversationPagerAdapter extends PagerAdapter {
    public final ConversationActivity activity;
    /**
     * List order defines tab positions, and both indexOfConversation and getPage index into it.
     */
    public LinkedList<ConversationPage> pages;
    /**
     * Maps each position to the view currently attached to the pager. Entries are added in
     * instantiateItem and removed in destroyItem.
     */
    public final HashMap<Integer, View> views;

    /**
     * Per-tab state. The chat target is set at construction, while the view, list and adapter stay
     * null until the pager instantiates the page.
     */
    public class ConversationPage {
        public RecyclerView recyclerView;
        public ChatTarget conversation;
        public MessageListAdapter adapter;
        public View view;

        public ConversationPage(ChatTarget conversation) {
            this.conversation = conversation;
            this.adapter = null;
            this.view = null;
        }
    }

    public ConversationPagerAdapter(ConversationActivity activity, IrcSession irc) {
        this.activity = activity;
        this.pages = new LinkedList<>();
        this.views = new HashMap<>();
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object o) {
        ((ViewPager) view).removeView((View) o);
        // The page object is kept, so its conversation survives. If the tab is shown again, a
        // fresh view and adapter are built.
        this.views.remove(position);

        ConversationPage page = getPage(position);
        if (page != null) {
            MessageListAdapter messageListAdapter = page.adapter;
        }
    }

    /** Builds a page: the conversation's lines in a list, scrolled to the newest. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getPage returns null for an out-of-range position, so this method needs a page to exist
        // at the requested position.
        ConversationPage page = getPage(position);
        View view = this.activity.getLayoutInflater().inflate(R.layout.conversation_page, container, false);
        page.view = view;
        page.recyclerView = view.findViewById(R.id.conversation_list);
        page.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        // Each time the page is built, a new adapter snapshots the conversation's history.
        page.adapter = new MessageListAdapter(page.conversation, this.activity);
        page.recyclerView.setAdapter(page.adapter);
        // Posted so the scroll runs after the list has been laid out with the adapter's items.
        page.recyclerView.post(new ScrollToEndRunnable(this, page.recyclerView, page.adapter));
        container.addView(view);
        this.views.put(position, view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    /** Pages are rebuilt after a change, as tabs may have been added, removed or renamed. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ChatTarget conversation = getConversation(position);
        return conversation != null ? conversation.getDisplayName() : null;
    }

    public int indexOfConversation(String conversationKey) {
        int size = this.pages.size();
        LinkedList<ConversationPage> list = this.pages;
        for (int i = 0; i < size; i++) {
            // Keys match case-insensitively, so "#Chat" and "#chat" find the same tab, and the
            // first match wins.
            if (list.get(i).conversation.key.equalsIgnoreCase(conversationKey)) {
                return i;
            }
        }
        // -1 means no tab holds that key.
        return -1;
    }

    public ConversationPage getPage(int position) {
        // For example, with three pages, positions 0 to 2 return a page, while 3 or -1 return
        // null.
        if (position < 0 || position >= this.pages.size()) {
            return null;
        }
        return this.pages.get(position);
    }

    public ChatTarget getConversation(int position) {
        ConversationPage p = getPage(position);
        if (p != null) {
            return p.conversation;
        }
        return null;
    }
}
