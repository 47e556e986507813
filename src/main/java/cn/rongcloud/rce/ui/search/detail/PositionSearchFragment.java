/*
 * Searches staff by position and lists the hits in one of two modes chosen by the "type" argument.
 * In the summary mode each row shows a position with its matched part highlighted and a count, and
 * tapping it opens a new search screen in TYPE_CERTAIN_POSITION_SEARCH mode for that position. In
 * that mode each row is a person, and the person's organization path is fetched for the row after
 * binding. onSearch re-reads its arguments on every call and starts an asynchronous staff search;
 * showResult turns the hits into PositionItemModel rows for the adapter. Contact-card selection
 * settings travel through the arguments and intent extras under the same Const keys.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 按照职位搜索员工
 */
public class PositionSearchFragment extends DetailSearchFragment {
    /**
     * Position to search within, read from the "staff_position" argument and passed to
     * searchStaffPosition along with the typed text.
     */
    private String staffPosition;
    /**
     * Display mode, handed to the adapter together with each non-empty result list.
     */
    private int type;
    /**
     * When true, TARGET_ID and CONVERSATION_TYPE are also read from the arguments so they can be
     * forwarded to the adapter for the contact-card flow.
     */
    private boolean contactSelectable;
    /**
     * These stay null unless contactSelectable is set, and showResult hands them to the adapter
     * even when they are null.
     */
    private String targetIdOfContactCard;
    private Conversation.ConversationType conversationTypeOfContactCard;
    /**
     * Sequence number of the latest onSearch call; each callback compares its own captured copy
     * against this value.
     */
    private int searchSeq;
    @Override
    protected void onSearch(final String content) {
        // The arguments are read again on every search, so each query uses the bundle the fragment
        // holds at that moment.
        staffPosition = getArguments().getString("staff_position");
        type = getArguments().getInt("type");
        contactSelectable = getArguments().getBoolean(Const.CONTACT_SELECTABLE, false);
        if (contactSelectable) {
            targetIdOfContactCard = getArguments().getString(Const.TARGET_ID);
            conversationTypeOfContactCard = (Conversation.ConversationType) getArguments().getSerializable(Const.CONVERSATION_TYPE);
        }
        // The result arrives asynchronously, so only the result of the latest query is shown.
        final int seq = ++searchSeq;
        // Sends the typed content together with staffPosition; the hit list arrives through
        // onSuccessOnUiThread.
        UserTask.getInstance().searchStaffPosition(content, staffPosition, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> searchStaffInfoList) {
                // Example: typing "de" and then "dev" gives seq 1 and then 2. If the reply for 1
                // arrives after 2 was issued, searchSeq is already 2, so the stale reply is
                // dropped.
                if (seq != searchSeq) {
                    return;
                }
                showResult(searchStaffInfoList, content);
            }
        });

    }

    /**
     * Wraps each SearchStaffInfo in a PositionItemModel, one row per hit and in the same order;
     * content is used only to build the no-result message.
     */
    private void showResult(List<SearchStaffInfo> searchStaffInfoList, String content) {
        ArrayList<ItemModel> list = new ArrayList<>();
        for (SearchStaffInfo item : searchStaffInfoList) {
            ItemModel.PositionItemModel pim = new ItemModel.PositionItemModel(item);
            list.add(pim);
        }

        // An empty hit list shows the no-result view and does not touch the adapter's previous
        // rows.
        if (list.isEmpty()) {
            showNoResult(content);
        } else {
            // The contact-card target goes to the adapter with every non-empty result, so its
            // click handlers can pass it on when drilling into a position.
            listAdapter.setModelList(list, type);
            listAdapter.setTargetIdOfContactCard(targetIdOfContactCard);
            listAdapter.setConversationTypeOfContactCard(conversationTypeOfContactCard);
            // Calls the inherited count overload, not this method.
            showResult(list.size());
        }
    }

    @Override
    protected ResultListAdapter onCreateAdapter() {
        // Uses the one-argument constructor, so no group flag is passed.
        return new PositionSearchAdapter(getActivity());
    }

    /**
     * Row adapter used by both modes; being public and static, it can be built without a fragment
     * instance.
     */
    public static class PositionSearchAdapter extends ResultListAdapter {
        public PositionSearchAdapter(Context context, boolean isGroup) {
            super(context, isGroup);
        }

        public PositionSearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindView(final ViewHolder holder, int position) {
            // Every row is expected to be a PositionItemModel, and any other ItemModel subtype in
            // the list would fail this cast.
            final ItemModel.PositionItemModel model = (ItemModel.PositionItemModel)itemModelList.get(position);
            holder.linearNextLevel.setVisibility(View.GONE);
            // Tagging the detail view with this row's model lets the path callback check whether
            // the holder still shows this row.
            holder.detailView.setTag(model);

            // Detail visibility follows the path result of the row currently bound to the holder.
            if (modeType == SearchActivity.TYPE_CERTAIN_POSITION_SEARCH) {
                holder.linearNextLevel.setVisibility(View.GONE);
                // The display name falls back from alias to name to id. For example, an empty
                // alias and the name "Wang" give "Wang", and when both are empty the id is shown.
                String name = !TextUtils.isEmpty(model.alias) ? model.alias : (!TextUtils.isEmpty(model.name) ? model.name : model.id);
                holder.titleView.setText(name);
                String portraitUrl = model.portraitUrl;
                // When there is no portrait URL, a default avatar is generated from the display
                // name and the id.
                if (TextUtils.isEmpty(portraitUrl)) {
                    portraitUrl = DefaultPortraitGenerate.generateDefaultAvatar(name, model.id);
                }
                holder.portraitView.setAvatar(Uri.parse(portraitUrl));
                // The path request finishes after binding, so the holder may have been recycled to
                // another row by then; such a late result is ignored.
                OrganizationTask.getInstance().getOrganizationChiefPath(model.id,
                        OrganizationType.STAFF, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfos) {
                                // This is an identity check: a holder rebound to a different row
                                // carries that row's model as its tag.
                                if (holder.detailView.getTag() != model) {
                                    return;
                                }
                                // An empty path string hides the detail line instead of showing a
                                // blank one.
                                String detailInfo = OrganizationHelper.getPathString(organizationPathInfos);
                                if (!TextUtils.isEmpty(detailInfo)){
                                    holder.detailView.setText(detailInfo);
                                    holder.detailView.setVisibility(View.VISIBLE);
                                }else {
                                    holder.detailView.setVisibility(View.GONE);
                                }
                            }
                        });
            } else {
                // For a position row, the matched range of the position text is colored and the
                // count text is appended after it.
                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat
                        .getColor(context, R.color.rce_search_highlight));
                SpannableStringBuilder builder = new SpannableStringBuilder(model.position);
                // positionMatchStart and positionMatchEnd must lie within model.position. For
                // example, "Developer" with the range 0 to 3 colors "Dev", while an end past the
                // text length makes setSpan throw.
                builder.setSpan(span, model.positionMatchStart, model.positionMatchEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The appended count text lies outside the span, so it keeps the default color.
                builder.append(context.getString(R.string.rce_search_result_item, model.count));
                holder.titleView.setText(builder);
                holder.portraitView.setImageResource(R.drawable.rce_search_category_position);
                // Position rows get no detail line and make no path request.
                holder.detailView.setVisibility(View.GONE);
            }

            // Neither mode shows a selection checkbox.
            holder.checkBox.setVisibility(View.GONE);
        }

        @Override
        protected View.OnClickListener onCreateClickListener(View view, final int position) {
            if (getModeType() == SearchActivity.TYPE_CERTAIN_POSITION_SEARCH) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a contact click listener set, the person's id, name and portrait go
                        // to that listener; otherwise the user's detail screen opens.
                        if (onContactItemClickListener!=null){
                            String userId = itemModelList.get(position).id;
                            String userName = itemModelList.get(position).name;
                            String portraitUri = itemModelList.get(position).portraitUrl;
                            onContactItemClickListener.onClick(userId,userName,portraitUri);
                        }else {
                            Intent intent = new Intent(context, UserDetailActivity.class);
                            intent.putExtra(Const.USER_ID, itemModelList.get(position).id);
                            context.startActivity(intent);
                        }

                    }
                };
            } else {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drilling down needs an Activity for startActivityForResult, so with any
                        // other kind of context the click does nothing.
                        if (context instanceof Activity) {
                            Activity activity = (Activity)context;
                            ItemModel.PositionItemModel model = (ItemModel.PositionItemModel)itemModelList.get(position);
                            Intent intent = new Intent(activity, SearchActivity.class);
                            // These extras use the same keys that onSearch reads from its
                            // arguments, so the opened screen searches within the tapped position.
                            intent.putExtra("type", SearchActivity.TYPE_CERTAIN_POSITION_SEARCH);
                            intent.putExtra("staff_position", model.position);
                            // Selection mode is passed on only when a contact click listener is
                            // set, together with the contact-card target read back from the
                            // adapter.
                            if (onContactItemClickListener!=null) {
                                intent.putExtra(Const.CONTACT_SELECTABLE, true);
                                intent.putExtra(Const.TARGET_ID,getTargetIdOfContactCard());
                                intent.putExtra(Const.CONVERSATION_TYPE,getConversationTypeOfContactCard());
                            }
                            // Started for a result with SELECT_CONTACT_CARD_BY_SEARCH, so a
                            // contact chosen on the drilled-down screen is returned to this
                            // activity.
                            activity.startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
                        }
                    }
                };
            }
        }
    }
}
