/*
 * Searches the messages of one conversation and lists them with the matched text highlighted.
 * onSearch reads the conversation type, id, display name and portrait from the arguments and asks
 * the IM library for up to 50 matching messages. It then looks up each sender's staff info,
 * growing the list and pushing it to the adapter as each lookup returns. The adapter shows sender,
 * time and message text, shortening the text so the match stays visible within the width it
 * assumes for the text. Tapping a row opens the conversation, passing that message's sent time.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.RceDateUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Search of messages within one conversation.
 *
 */
public class MessageSearchFragment extends DetailSearchFragment {

    @Override
    protected void onSearch(final String content) {
        // All four argument keys are read here; the name and portrait serve as defaults until the
        // sender's staff info arrives.
        final int conversationType = getArguments().getInt("conversation_type");
        final String targetId = getArguments().getString("conversation_id");
        final String showName = getArguments().getString("user_show_name");
        final String portraitUrl = getArguments().getString("user_portrait");

        // The loading panel stays visible until the first staff lookup returns, the result is
        // empty, or an error arrives.
        searchLoadingPanel.setVisibility(View.VISIBLE);
        // The count of 50 caps the number of messages, and the time argument is 0L.
        IMTask.IMLibApi.searchMessages(Conversation.ConversationType.setValue(conversationType), targetId, content, 50, 0L, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> result) {
                final List<ItemModel> itemModels = new ArrayList<>();
                for (Message message : result) {
                    // Each item starts with the conversation's display name and portrait, and
                    // keeps the query in searchStr for highlighting at bind time.
                    final ItemModel.MessageItemModel itemModel = new ItemModel.MessageItemModel(message, getActivity());
                    itemModel.name = showName;
                    itemModel.searchShowName = showName;
                    itemModel.portraitUrl = portraitUrl;
                    itemModel.searchStr = content;
                    // One staff lookup runs per message, and items join the list in the order the
                    // lookups return, not in search order.
                    UserTask.getInstance().getStaffInfo(message.getSenderUserId(), new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(StaffInfo result) {
                            // The sender's portrait and name replace the defaults, while name
                            // keeps the conversation's name used when opening it.
                            itemModel.portraitUrl = result.getPortraitUrl();
                            itemModel.searchShowName = result.getName();
                            itemModels.add(itemModel);
                            searchLoadingPanel.setVisibility(View.GONE);
                            if (itemModels.size() == 0) {
                                showNoResult(content);
                            } else {
                                // The list grows by one per lookup and is sent to the adapter
                                // again each time, so rows appear one by one; with three messages
                                // the count goes 1, 2, 3.
                                listAdapter.setModelList(itemModels, SearchActivity.TYPE_MESSAGE_SEARCH);
                                showResult(itemModels.size());
                            }
                        }
                    });
                }
                // An empty result starts no lookups, so this is the success path that hides the
                // panel and shows the no-result view.
                if (result.size() == 0) {
                    searchLoadingPanel.setVisibility(View.GONE);
                    showNoResult(content);
                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // A search error hides the loading panel and shows no result.
                searchLoadingPanel.setVisibility(View.GONE);
                showNoResult(content);
            }
        });
    }

    @Override
    protected ResultListAdapter onCreateAdapter() {
        return new MessageSearchAdapter(getActivity());
    }

    private class MessageSearchAdapter extends ResultListAdapter {

        @SuppressWarnings("NullableProblems")
        MessageSearchAdapter(Context context) {
            super(context);
        }

        @SuppressWarnings("NullableProblems")
        @Override
        protected void onBindView(ViewHolder viewHolder, int position) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color
                    .rce_search_highlight));

            ItemModel.MessageItemModel data = (ItemModel.MessageItemModel) itemModelList.get(position);

            // The portrait is drawn from the sender's id, the shown name and the portrait URL.
            setUserPortraitUrl(data.senderId, data.searchShowName, data.portraitUrl, viewHolder.portraitView);

            viewHolder.titleView.setText(data.searchShowName);
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.linearNextLevel.setVisibility(View.GONE);
            // The sent time is formatted in the conversation list's date style.
            String time = RceDateUtils.getConversationListFormatDate(data.messageSentTime, context);
            viewHolder.timeView.setText(time);

            // Only the first occurrence is found, ignoring case, and matchStart is -1 when the
            // query is not in the text.
            int matchStart = data.targetContent.toLowerCase().indexOf(data.searchStr.toLowerCase());
            // matchEnd adds the query's length: text "Meet at noon" with query "AT" gives start 5
            // and end 7.
            int matchEnd = matchStart + data.searchStr.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(data.targetContent);
            if (matchStart >= 0) {
                ssb.setSpan(foregroundColorSpan, matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            String targetContent1 = "";
            String targetContent2 = data.targetContent;

            // The split strings are filled only when the match does not start the text. Otherwise
            // the second holds the whole text.
            if (matchStart >= 1) {
                // targetContent1 runs from the start of the text through the match end, and
                // targetContent2 from the match start to the end. For "Meet at noon" with "at"
                // these are "Meet at" and "at noon".
                targetContent1 = data.targetContent.substring(0, matchStart + data.searchStr.length());
                targetContent2 = data.targetContent.substring(matchStart, data.targetContent.length());
            }

            TextPaint paint = viewHolder.detailView.getPaint();
            viewHolder.detailView.setText(ssb);
            float textWidth = paint.measureText(ssb.toString());
            Resources res = context.getResources();
            // Six dimension sizes are subtracted from the screen width to give the width assumed
            // for the message text.
            int otherWidth = res.getDimensionPixelSize(R.dimen.rce_dimen_size_36)
                    + res.getDimensionPixelSize(R.dimen.rce_dimen_size_14)
                    + res.getDimensionPixelSize(R.dimen.rce_dimen_size_14)
                    + res.getDimensionPixelSize(R.dimen.rce_dimen_size_7)
                    + res.getDimensionPixelSize(R.dimen.rce_dimen_size_14)
                    + res.getDimensionPixelSize(R.dimen.rce_dimen_size_7);
            float targetWidth = getScreenWidth() - otherWidth;

            // When the full text is too wide but the part from the match on fits, eliding at the
            // start keeps the match in view.
            if (textWidth > targetWidth && paint.measureText(targetContent2) < targetWidth) {
                viewHolder.detailView.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
            } else if (paint.measureText(targetContent1.toString()) > targetWidth - paint.measureText("...") &&
                    paint.measureText(targetContent2.toString()) > targetWidth - paint.measureText("...")) {
                // Keep a few characters before the match and elide the rest of the leading text
                String elidedContent = "..." + ssb.toString().substring(Math.max(0, matchStart - 11), matchStart) + targetContent2;
                ssb = new SpannableStringBuilder(elidedContent);
                // The match is searched again because the cut shifts its position. With a match at
                // index 30, indices 19 to 29 are kept, and the match is found again at 14, after
                // "..." and those 11 characters.
                matchStart = elidedContent.toLowerCase().indexOf(data.searchStr.toLowerCase());
                matchEnd = matchStart + data.searchStr.length();
                if (matchStart >= 0) {
                    ssb.setSpan(foregroundColorSpan, matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.detailView.setText(ssb);
                // Any overflow that remains is elided at the end.
                viewHolder.detailView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            } else {
                // In every other case, such as a text that fits, the end is elided.
                viewHolder.detailView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            }

            viewHolder.detailView.setVisibility(View.VISIBLE);

            viewHolder.checkBox.setVisibility(View.GONE);
        }

        @Override
        protected View.OnClickListener onCreateClickListener(View view, final int position) {
            return new View.OnClickListener() {
                @SuppressWarnings("NullableProblems")
                @Override
                public void onClick(View v) {
                    // The position is the one captured when this listener was created.
                    ItemModel.MessageItemModel data = (ItemModel.MessageItemModel) itemModelList.get(position);
                    // Opens the conversation by its type, target id and name, passing the
                    // message's sent time.
                    IMTask.IMKitApi.startConversation(context, Conversation.ConversationType.setValue(data.conversationType),
                            data.id, data.name, data.messageSentTime);
                }
            };
        }
    }
}
