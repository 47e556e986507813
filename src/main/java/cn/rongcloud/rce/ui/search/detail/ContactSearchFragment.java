/*
 * Runs contact searches against the HTTP search service and shows the returned users as person
 * rows. A query goes through onSearch, which picks a service path from mType and tags each request
 * with a rising sequence number so that late replies are dropped. It can also filter out one user
 * before handing the list to the adapter. initView instead sends a tag-list request when the
 * fragment is in tag-detail mode. The nested adapter draws each person with a highlighted match
 * range in the title, an organization path line and a details icon, and sends row clicks either to
 * a listener or to the user detail screen.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.SearchResultVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.UserListVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchFragment extends DetailSearchFragment {

    /**
     * Handler for the tag-list request. It is built on the first initView call and then reused, so
     * every tag reply goes through this one object.
     */
    private AcEmmHttpClientHelper.ResultCallback<SearchResultVO> callback;
    /**
     * Count of searches issued. onSearch raises it before each request, and each reply compares
     * the value it captured with the current one. For example, a reply to query 1 that arrives
     * after query 2 has started holds seq 1 against searchSeq 2 and is ignored.
     */
    private int searchSeq;

    @Override
    protected void initView() {
        // Only tag-detail mode sends a request here; other modes wait for onSearch. selectTag,
        // held by the base fragment, is the query sent to the tag list path.
        if (mType == SearchActivity.TYPE_LABLE_SEARCH_DETAIL) {
            if (callback == null) {
                // The label given here is what the no-result view receives for this request, both
                // on an empty success and on failure.
                callback = getSearchResultVOResultCallback("标签");
            }
            EMMTask.getInstance().getSearchTagList(selectTag, "1", "100", callback, "search/searchTagList");
        }
    }

    @NonNull
    private AcEmmHttpClientHelper.ResultCallback<SearchResultVO> getSearchResultVOResultCallback(final String content) {
        // On success the model list is replaced. A null user list counts as no result.
        return new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {
            @Override
            public void onSuccess(SearchResultVO searchResultVO) {

                List<ItemModel> peopleItemModelList = new ArrayList<>();
                if (searchResultVO.getUserList() != null) {
                    for (UserListVO userListVO : searchResultVO.getUserList()) {
                        peopleItemModelList.add(new ItemModel.PeopleItemModel(userListVO));
                    }
                }

                //小于1时进行提示
                if (peopleItemModelList.size() == 0) {
                    // An empty list never reaches the adapter; only the no-result view is
                    // requested, with the label.
                    ContactSearchFragment.this.showNoResult(content);
                } else {
                    listAdapter.setModelList(peopleItemModelList, SearchActivity.TYPE_CONTACT_SEARCH);
                    showResult(peopleItemModelList.size());
                }

                // This runs after both the empty and the non-empty branch, so the selection text
                // is refreshed either way; onFail does not call it.
                setSelectedShowText();
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode, SearchResultVO searchResultVO) {
                ContactSearchFragment.this.showNoResult(content);
            }
        };
    }

    @Override
    protected void onSearch(final String content) {
        // Arguments are read again on every search. getArguments() must be non-null, so the
        // fragment has to be created with a Bundle. The three contact-card values feed the filter
        // below.
        final boolean contactSelectable = getArguments().getBoolean(Const.CONTACT_SELECTABLE);
        final Conversation.ConversationType conversationTypeOfContactCard = (Conversation.ConversationType) getArguments().getSerializable(Const.CONVERSATION_TYPE);
        final String targetIdOfContactCard = getArguments().getString(Const.TARGET_ID);
        String departId = getArguments().getString("departId");
        // A new callback is built for each search. The replies arrive asynchronously, so only
        // the reply of the latest query is shown.
        final int seq = ++searchSeq;
        AcEmmHttpClientHelper.ResultCallback callback = new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {

            @Override
            public void onSuccess(SearchResultVO data) {
                if (seq != searchSeq) {
                    return;
                }
                List<ItemModel> peopleItemModelList = new ArrayList<>();
                if (data.getUserList() != null) {
                    for (UserListVO userListVO : data.getUserList()) {
                        // In selection mode a user is skipped only when the card's conversation is
                        // private and the user's unique field equals that conversation's target
                        // id. So sending a card into a private chat with user X hides X from the
                        // results, while for group conversations nobody is hidden.
                        if (contactSelectable) {
                            // 选择联系人时排除名片会话的对方
                            if (Conversation.ConversationType.PRIVATE == conversationTypeOfContactCard
                                    && !TextUtils.isEmpty(userListVO.getUniqueField())
                                    && userListVO.getUniqueField().equals(targetIdOfContactCard)) {
                                continue;
                            }
                        }
                        peopleItemModelList.add(new ItemModel.PeopleItemModel(userListVO));
                    }
                }

                //小于1时进行提示
                if (peopleItemModelList.size() == 0) {
                    ContactSearchFragment.this.showNoResult(content);
                } else {
                    listAdapter.setModelList(peopleItemModelList, SearchActivity.TYPE_CONTACT_SEARCH);
                    showResult(peopleItemModelList.size());
                }

                setSelectedShowText();
            }

            @Override
            public void onFail(RceErrorCode errorCode, SearchResultVO data) {
                if (seq != searchSeq) {
                    return;
                }
                ContactSearchFragment.this.showNoResult(content);
            }
        };

        // The person path is the default, so any mType not named in the switch searches people.
        String path = "search/searchPersonList";
        switch (mType) {
            case SearchActivity.TYPE_CONTACT_SEARCH://人员
                path = "search/searchPersonList";
                break;
            case SearchActivity.TYPE_POSITION_SEARCH://职位
                path = "search/searchPosList";
                break;
            case SearchActivity.TYPE_POST_SEARCH://工作
                path = "search/searchJobList";
                break;

        }
        // The query text goes out with the chosen path, and the reply lands in the
        // sequence-checked callback above.
        EMMTask.getInstance().getSearchListByType(content, "1", "100", callback, path);
    }

    @Override
    protected ResultListAdapter onCreateAdapter() {
        return new ContactSearchAdapter(getActivity());
    }

    /**
     * Binds person rows. Every entry in itemModelList must be a PeopleItemModel, or the cast in
     * onBindView throws ClassCastException.
     */
    public static class ContactSearchAdapter extends ResultListAdapter {

        public ContactSearchAdapter(Context context, boolean contactSelectable) {
            super(context, contactSelectable);
        }

        public ContactSearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindView(final ViewHolder holder, final int position) {

            // The next-level area is always hidden here, and the checkbox is hidden at the end of
            // binding, so person rows neither drill down nor show a checkbox.
            holder.linearNextLevel.setVisibility(View.GONE);
            ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight));

            ItemModel.PeopleItemModel model = (ItemModel.PeopleItemModel) itemModelList.get(position);

            String url = model.portraitUrl;
            // Users with no portrait URL get a default avatar generated from their name and id.
            if (TextUtils.isEmpty(url)) {
                url = DefaultPortraitGenerate.generateDefaultAvatar(model.name, model.id);
            }
            holder.portraitView.setAvatar(Uri.parse(url));

            // Match offsets of 0 or more mark a range to highlight; -2 marks a title shown without
            // highlight. With an alias in contact-search mode, an alias match highlights the alias
            // alone and a name match shows alias(name) with the name part highlighted. Otherwise a
            // title is set only for the -2 case, and no title is set for any other offset values.
            if (!TextUtils.isEmpty(model.alias)) {  // 有别名
                //名字搜索结果要显示   （别名(姓名)）
                if (modeType == SearchActivity.TYPE_CONTACT_SEARCH) {
                    if (model.aliasMatchStart >= 0 && model.aliasMatchEnd >= 0) {  //别名匹配
                        SpannableStringBuilder spannable = new SpannableStringBuilder(model.alias);
                        spannable.setSpan(foreColorSpan, model.aliasMatchStart, model.aliasMatchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.titleView.setText(spannable);
                    } else if (!TextUtils.isEmpty(model.name) && model.nameMatchStart >= 0 && model.nameMatchEnd >= 0) { //名字匹配
                        // The name offsets are shifted by the length of the alias plus "(". For
                        // example, alias "Li" with a name match of 0..3 gives the prefix "Li(" of
                        // length 3, so the span covers 3..6 of "Li(Zhang)", which is "Zha".
                        StringBuilder sb = new StringBuilder(model.alias + "(");
                        int start = sb.length() + model.nameMatchStart;
                        int end = sb.length() + model.nameMatchEnd;

                        sb.append(model.name + ")");
                        SpannableStringBuilder spannable = new SpannableStringBuilder(sb);
                        spannable.setSpan(foreColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.titleView.setText(spannable);
                    } else if (model.nameMatchStart == -2 || model.aliasMatchStart == -2) {
                        holder.titleView.setText(model.alias);
                    }
                } else { //其他类型搜索结果 只显示别名
                    // Position and job search rows show only the alias, highlighted when the alias
                    // itself matched.
                    SpannableStringBuilder spannable = new SpannableStringBuilder(model.alias);
                    if (model.aliasMatchStart >= 0 && model.aliasMatchEnd >= 0) { //别名匹配
                        spannable.setSpan(foreColorSpan, model.aliasMatchStart, model.aliasMatchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.titleView.setText(spannable);
                }

            } else if (!TextUtils.isEmpty(model.name)) {
                //匹配姓名
                if (model.nameMatchStart >= 0 && model.nameMatchEnd >= 0) {

                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(model.name);
                    spannableStringBuilder.setSpan(foreColorSpan, model.nameMatchStart, model.nameMatchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.titleView.setText(spannableStringBuilder);

                } else if (model.nameMatchStart == -2) {
                    holder.titleView.setText(model.name);
                }
            }

            // Only contact-search rows show the org path line, hidden when the path is empty, and
            // the right icon. The icon opens the user detail screen with the from_search_select
            // flag set.
            if (modeType == SearchActivity.TYPE_CONTACT_SEARCH) {
                holder.detailView.setText(model.orgPath);
                holder.detailView.setVisibility(TextUtils.isEmpty(model.orgPath) ? View.GONE : View.VISIBLE);
                holder.rightIcon.setVisibility(View.VISIBLE);
                holder.rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        // position is captured at bind time, so the icon opens the user who sat at
                        // that index when the row was bound.
                        intent.putExtra(Const.USER_ID, itemModelList.get(position).id);
                        intent.putExtra("from_search_select", true);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.detailView.setVisibility(View.GONE);
            }
            //隐藏checkbox
            holder.checkBox.setVisibility(View.GONE);
        }

        @Override
        protected View.OnClickListener onCreateClickListener(View convertView, final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a contact listener is set, a click hands it the id, name and portrait
                    // and opens nothing. Without a listener, the detail screen opens without the
                    // search-selection flag.
                    if (onContactItemClickListener != null) {
                        String userId = itemModelList.get(position).id;
                        String name = itemModelList.get(position).name;
                        String imageUrl = itemModelList.get(position).portraitUrl;
                        onContactItemClickListener.onClick(userId, name, imageUrl);
                    } else {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra(Const.USER_ID, itemModelList.get(position).id);
                        context.startActivity(intent);
                    }

                }
            };
        }
    }
}
