/*
 * Lets the user pick tags from two server-supplied groups, general and business, and lists the
 * picks in a third flow layout. Finishing opens a new tag-detail search with the picked tag ids.
 * onCreateView wires the search bar of the host SearchActivity. onActivityCreated loads all tags
 * with an empty query, and the search key reloads them by the typed text. Each successful load
 * rebuilds all three adapters and empties the picked list. The selection listeners then keep the
 * picked list in step with the two group layouts.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.TagResultVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.TagResultVO.TagListBean;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.ui.FlowLayoutCustomView.FlowLayout;
import cn.rongcloud.rce.ui.FlowLayoutCustomView.TagAdapter;
import cn.rongcloud.rce.ui.FlowLayoutCustomView.TagFlowLayout;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddLabelSearchFragment extends DetailSearchFragment {
    /**
     * Set in onCreateView by a cast, so the host must be a SearchActivity. initListener uses it,
     * so it must be assigned before that call.
     */
    SearchActivity activity;
    LayoutInflater inflater;
    private TagFlowLayout tagFlowLayout;
    private TagFlowLayout businessFlowLayout;
    private TagFlowLayout slectedTagFlowLayout;
    TagAdapter<TagListBean> tagAdapter;
    TagAdapter<TagListBean> tagAdapterSelect;
    List<TagListBean> tagList;
    List<TagListBean> tagListSelect;

    TagAdapter<TagListBean> tagAdapterBussion;
    List<TagListBean> tagListbussion;

    /**
     * One-based group numbers; minus one, they index into the server reply.
     */
    public final int GENERAL_LABEL = 1;
    public final int BUSINESS_LABEL = 2;


    /**
     * Scratch lists reused by changeSelectDataByTagList and cleared after each use, so they hold
     * nothing between calls.
     */
    List<TagListBean> tagList_middle = new ArrayList<>();
    List<TagListBean> tagListbussion_middle = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        activity = (SearchActivity) getActivity();
        // Shows the label search bar and hides the other search bar, since this screen takes tag
        // input.
        activity.emm_lable_search_bar.setVisibility(View.VISIBLE);
        activity.emm_custom_search_bar.setVisibility(View.GONE);

        View view = inflater.inflate(R.layout.rce_fragment_search_label, container, false);
        // Fills the count and confirm views of the base class from this fragment's own layout.
        searchCount = (TextView) view.findViewById(R.id.tv_search_count);
        confirm = (TextView) view.findViewById(R.id.tv_search_confirm);

        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout_custom);
        businessFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout_business);
        slectedTagFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout_select);

        initListener();
        return view;
    }

    //标签选择完成
    protected void onFinishTagSelect() {
        // Copies the picked tag ids in list order. When no tag is picked, nothing is started.
        int selecteTags[] = new int[tagListSelect.size()];
        if (tagListSelect.size() > 0) {
            for (int i = 0; i < tagListSelect.size(); i++) {
                selecteTags[i] = tagListSelect.get(i).getId();
            }
            Intent mIntent = new Intent(getActivity(), SearchActivity.class);
            mIntent.putExtra("type", SearchActivity.TYPE_ADD_LABLE_SEARCH_DETAIL);
            mIntent.putExtra("selectTag", selecteTags);
            getActivity().startActivityForResult(mIntent, 56);
        }
    }

    //初始化监听
    private void initListener() {
        //标签输入完成
        activity.emm_lable_search_finsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tags are not loaded yet until the first request succeeds
                if (tagListSelect != null) {
                    onFinishTagSelect();
                }


            }
        });
        //标签选择返回
        activity.emm_lable_search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });


        activity.emm_label_search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also lets the Enter key start a search. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String strTag = activity.emm_label_search_ed.getText().toString().trim();
                    // An input that is empty after trimming sends an empty query, which reloads
                    // the whole tag list as on the first load.
                    if (TextUtils.isEmpty(strTag)) {
                        getTagListFromNet("");
                    } else {
                        getTagListFromNet(strTag);
                    }
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTagListFromNet("");
    }

    private void getTagListFromNet(String tagStr) {

        // The request is sent with an empty failure handler, so a failed reload leaves the current
        // tags and picks on screen.
        EMMTask.getInstance().getSearchTagList(tagStr, "1", "100", new AcEmmHttpClientHelper.ResultCallback<List<TagResultVO>>() {
            @Override
            public void onSuccess(List<TagResultVO> tagResultVOList) {
                ShowResultLabel(tagResultVOList);
            }

            @Override
            public void onFail(RceErrorCode errorCode, List<TagResultVO> tagResultVOList) {

            }
        });
    }

    //网络请求到的数据显示
    private void ShowResultLabel(List<TagResultVO> results) {
        // The reply must hold at least two entries, with the general group first and the business
        // group second.
        tagList = results.get(GENERAL_LABEL - 1).getTagList();
        tagListbussion = results.get(BUSINESS_LABEL - 1).getTagList();
        // A fresh picked list on every load drops earlier picks, even though the tags in the
        // groups may be the same.
        tagListSelect = new ArrayList<TagListBean>();

        tagAdapter = new TagAdapter<TagListBean>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, TagListBean tagListBean) {
                TextView tv = (TextView) inflater.inflate(R.layout.flow_tv,
                        parent, false);
                tv.setText(tagListBean.getTagName());
                return tv;
            }

        };
        tagFlowLayout.setAdapter(tagAdapter);

        tagAdapterBussion = new TagAdapter<TagResultVO.TagListBean>(tagListbussion) {
            @Override
            public View getView(FlowLayout parent, int position, TagResultVO.TagListBean tagListBean) {
                TextView tv = (TextView) inflater.inflate(R.layout.flow_tv,
                        parent, false);
                tv.setText(tagListBean.getTagName());
                return tv;
            }
        };
        businessFlowLayout.setAdapter(tagAdapterBussion);



        //已选择的标签适配
        tagAdapterSelect = new TagAdapter<TagResultVO.TagListBean>(tagListSelect) {
            @Override
            public View getView(FlowLayout parent, int position, TagResultVO.TagListBean tagListBean) {
                FrameLayout tvSelect = (FrameLayout) inflater.inflate(R.layout.flow_tv_select,
                        parent, false);

                TextView childAt = (TextView) tvSelect.findViewById(R.id.emm_select_tv);
                childAt.setText(tagListBean.getTagName());
                return tvSelect;


            }
        };

        tagAdapterSelect.setSelectedList();

        slectedTagFlowLayout.setAdapter(tagAdapterSelect);

        //给已选择框 添加刷新
        //选择通用标签时
        tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The listener reports the whole current selection as positions in tagList, not
                // only the change.
                changeSelectDataByTagList(tagList, selectPosSet, GENERAL_LABEL);
            }
        });
        //选择业务标签
        businessFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                changeSelectDataByTagList(tagListbussion, selectPosSet, GENERAL_LABEL);
            }
        });
        // 已选择tags中取消某个后要取消tagFLow中
        slectedTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, final int position, FlowLayout parent) {

                // Takes the picked tag out of the group layout that lists it, then out of the
                // picked list. The tag is matched by equals, and indexOf gives its position in
                // that layout.
                final TagListBean bean = tagListSelect.get(position);
                //删除自定义中选中

                if (tagList.contains(bean)) {
                    Set<Integer> selectedList = tagFlowLayout.getSelectedList();
                    selectedList.remove(tagList.indexOf(bean));
                    tagFlowLayout.getAdapter().setSelectedList(selectedList);
                    tagFlowLayout.onChanged();
                }

                //把业务选中中删除
                if (tagListbussion.contains(bean)) {
                    Set<Integer> selectedList = businessFlowLayout.getSelectedList();
                    selectedList.remove(tagListbussion.indexOf(bean));
                    businessFlowLayout.getAdapter().setSelectedList(selectedList);
                    businessFlowLayout.onChanged();
                }

                // Removed last, because the position is only valid against the list before
                // removal.
                tagListSelect.remove(position);
                tagAdapterSelect.notifyDataChanged();
                return false;
            }
        });

    }

    //type 1为一般标签 2为业务标签
    private void changeSelectDataByTagList(List<TagListBean> tagList, Set<Integer> selectPosSet, int type) {
        // Replaces every tag of the given group in the picked list with the group's current
        // selection, so the group's tags move to the end. For example, group [A,B,C], picked [A,X]
        // and selection {1,2} give [X,B,C]. Both branches do the same work on the list passed in
        // and differ only in scratch list.
        Iterator<Integer> iterator = selectPosSet.iterator();
        if (type == GENERAL_LABEL) {
            while (iterator.hasNext()) {
                int labelPos = iterator.next();
                tagList_middle.add(tagList.get(labelPos));
            }
            tagListSelect.removeAll(tagList);
            tagListSelect.addAll(tagList_middle);
            tagList_middle.clear();
        } else if (type == BUSINESS_LABEL) {
            while (iterator.hasNext()) {
                int labelPos = iterator.next();
                tagListbussion_middle.add(tagList.get(labelPos));
            }
            tagListSelect.removeAll(tagList);
            tagListSelect.addAll(tagListbussion_middle);
            tagListbussion_middle.clear();
        }
        // Redraws the picked layout after each change so it shows the updated list.
        tagAdapterSelect.notifyDataChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Tag searches are sent by the editor listener, and this hook has an empty body.
     */
    @Override
    protected void onSearch(String content) {

    }

}
