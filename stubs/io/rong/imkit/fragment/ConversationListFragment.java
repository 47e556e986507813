/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list: the connected user's conversations of the types its uri names
 * (rong://&lt;package&gt;/conversationlist?private=false&amp;group=false...), top ones first,
 * newest first, with unread counts. It follows received messages and stored changes on the
 * kit's bus; a tap opens the conversation.
 */
public class ConversationListFragment extends Fragment {
    private final List<Conversation.ConversationType> types = new ArrayList<>();
    private ConversationListAdapter adapter;
    private View emptyView;
    private boolean loading;
    private boolean loadAgain;

    /** Which conversation types to list: the names of the uri's query parameters. */
    public void setUri(Uri uri) {
        types.clear();
        // Only the query parameters' names are read here, never their values, so "private=true"
        // and "private=false" list private conversations alike and no type is ever gathered into
        // one row; in the SDK this stands in for, the value says whether that type's conversations
        // are aggregated into a single row in the list.
        for (String name : uri.getQueryParameterNames()) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equals(name)) {
                    types.add(type);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
        ListView list = (ListView) root.findViewById(R.id.rc_list);
        emptyView = root.findViewById(R.id.rc_conversation_list_empty);
        adapter = onResolveAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation conversation = adapter.getItem(position);
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(view.getContext(), view, conversation)) {
                    RongIM.getInstance().startConversation(view.getContext(), conversation.getConversationType(),
                            conversation.getConversationTargetId(), conversation.getUIConversationTitle());
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation conversation = adapter.getItem(position);
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationLongClick(view.getContext(), view, conversation)) {
                    showOptions(view.getContext(), conversation);
                }
                return true;
            }
        });
        adapter.setOnPortraitItemClick(new ConversationListAdapter.OnPortraitItemClick() {
            @Override
            public void onPortraitItemClick(View view, UIConversation conversation) {
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                if (listener != null) {
                    listener.onConversationPortraitClick(view.getContext(), conversation.getConversationType(),
                            conversation.getConversationTargetId());
                }
            }

            @Override
            public boolean onPortraitItemLongClick(View view, UIConversation conversation) {
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                return listener != null && listener.onConversationPortraitLongClick(view.getContext(),
                        conversation.getConversationType(), conversation.getConversationTargetId());
            }
        });
        EventBus.getDefault().register(this);
        loadConversationList();
        return root;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The adapter of the list; an app may return its own subclass. */
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    /**
     * Reads the list from the client; rows new to the list go through onUIConversationCreated.
     * A change made by the hooks while reading is read after it.
     */
    private void loadConversationList() {
        if (loading) {
            loadAgain = true;
            return;
        }
        loading = true;
        do {
            loadAgain = false;
            readConversationList();
        } while (loadAgain);
        loading = false;
    }

    private void readConversationList() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<UIConversation> rows = new ArrayList<>();
                List<UIConversation> created = new ArrayList<>();
                for (Conversation conversation : conversations) {
                    int at = adapter.findPosition(conversation.getConversationType(), conversation.getTargetId());
                    UIConversation row = at < 0 ? UIConversation.obtain(conversation) : adapter.getItem(at);
                    row.update(conversation);
                    rows.add(row);
                    if (at < 0) {
                        created.add(row);
                    }
                }
                adapter.clear();
                for (UIConversation row : rows) {
                    adapter.add(row);
                }
                for (UIConversation row : created) {
                    onUIConversationCreated(row);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                onFinishLoadConversationList(0);
                onUnreadCountChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                onFinishLoadConversationList(errorCode.getValue());
            }
        }, types.toArray(new Conversation.ConversationType[0]));
    }

    /** Default long press: top / untop, and remove. */
    private void showOptions(Context context, final UIConversation conversation) {
        String[] items = {context.getString(conversation.isTop() ? R.string.rc_conversation_list_dialog_cancel_top
                : R.string.rc_conversation_list_dialog_set_top), context.getString(R.string.rc_conversation_list_dialog_remove)};
        OptionsPopupDialog.newInstance(context, items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                if (which == 0) {
                    RongIM.getInstance().setConversationToTop(conversation.getConversationType(),
                            conversation.getConversationTargetId(), !conversation.isTop(), null);
                } else {
                    RongIM.getInstance().removeConversation(conversation.getConversationType(),
                            conversation.getConversationTargetId(), null);
                }
            }
        }).show();
    }

    /** A message came in: the list is read again if it concerns a listed type. */
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        if (types.contains(event.getMessage().getConversationType())) {
            loadConversationList();
        }
    }

    public void onEventMainThread(Event.ConversationChangeEvent event) {
        if (event.getType() == null || types.contains(event.getType())) {
            loadConversationList();
        }
    }

    public void onEventMainThread(Event.InfoChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    /** Redraws one row. */
    public void updateListItem(UIConversation conversation) {
        if (adapter.findPosition(conversation.getConversationType(), conversation.getConversationTargetId()) >= 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The list was read (status 0) or reading failed (the error's value). */
    public void onFinishLoadConversationList(int status) {
    }

    /** A row was made for a conversation new to the list. */
    public void onUIConversationCreated(UIConversation conversation) {
    }

    /** The list's unread counts may have changed. */
    public void onUnreadCountChanged() {
    }
}
