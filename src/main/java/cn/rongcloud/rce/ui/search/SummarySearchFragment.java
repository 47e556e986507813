/*
 * Sends one keyword to every registered `SearchModule` and stacks the returned views in
 * registration order with dividers, or shows a highlighted no-result message. Modules join through
 * `registerCategory`, which hands them this fragment. They are refreshed in `onResume` and
 * destroyed in `onDestroy`. In selection modes, a bottom bar counts entries in
 * `SelectContactActivity`'s shared selection and, on confirm, returns their ids to the calling
 * activity. `resultMap`, keyed by module index, keeps the display order stable whichever module
 * answers first.
 */
package cn.rongcloud.rce.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.group.SelectContactActivity;
import cn.rongcloud.rce.ui.group.SelectedContactActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.search.summary.SearchModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SummarySearchFragment extends SearchFragment {
    private static final String TAG = "SummarySearchFragment";
    /**
     * Argument key under which the factory stores the search type.
     */
    private static final String PARAM_KEY_SEARCH_TYPE = "SEARCH_TYPE";
    private ViewGroup panelResult, panelInfo;
    private TextView infoText, searchCount,searchConfirm;
    private LinearLayout resultContainer;
    private String searchText;
    private List<SearchModule> searchModules = new ArrayList<>();
    private int searchType;
    private LinearLayout countBottomLinearLayout;
    // This map is used to maintain the ideal order for result views
    private Map<Integer, View> resultMap = new TreeMap<>();

    /**
     * `onCreateView` reads this argument without a null check, so the fragment has to be created
     * through this factory.
     */
    public static SummarySearchFragment newInstance(int type) {
        SummarySearchFragment fragment = new SummarySearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_SEARCH_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns an empty `Bundle` when no arguments were set, so callers never get null.
     */
    public Bundle getCustomArgumentsBundle() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        searchType = getArguments().getInt(PARAM_KEY_SEARCH_TYPE);
        View view = inflater.inflate(R.layout.rce_fragment_search_main, container, false);
        panelResult = (ViewGroup) view.findViewById(R.id.search_result_panel);
        panelInfo = (ViewGroup) view.findViewById(R.id.search_info_panel);
        infoText = (TextView) view.findViewById(R.id.search_info_text);
        resultContainer = (LinearLayout) view.findViewById(R.id.container);
        countBottomLinearLayout = (LinearLayout) view.findViewById(R.id.ll_search_bottom);
        searchCount = (TextView) view.findViewById(R.id.tv_search_count);
        searchConfirm = (TextView) view.findViewById(R.id.tv_search_confirm);
        // Plain search mode has no selection bar
        if (searchType == SearchActivity.TYPE_SUMMARY_SEARCH) {
            countBottomLinearLayout.setVisibility(View.GONE);
        }
        // Opens the selected-contacts screen with request code 54, but only when the selection is
        // not empty. It is started from the activity, so the result goes to the activity.
        searchCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedHashMap<String, SelectedContactInfo> selectedMap = SelectContactActivity.getSelectedList();
                if (selectedMap.size() > 0) {
                    Intent intent = new Intent(getActivity(), SelectedContactActivity.class);
                    getActivity().startActivityForResult(intent, 54);
                }
            }
        });
        searchConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every key of the shared selection in insertion order, including the
                // non-checkable entries, and returns them to the caller.
                ArrayList<String> selectedList = new ArrayList<>();
                LinkedHashMap<String, SelectedContactInfo> selectedMap = SelectContactActivity.getSelectedList();
                for (String key : selectedMap.keySet()) {
                    selectedList.add(key);
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectedContacts", selectedList);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (SearchModule module : searchModules) {
            module.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection can change on other screens, so the count and every module are refreshed
        // each time the fragment resumes.
        OnSelectedCountChanged();
        for (SearchModule module : searchModules) {
            module.refresh();
        }
    }


    /**
     * Registration order is the display order, because `doSearch` uses the module's position in
     * this list as its `resultMap` key.
     */
    public void registerCategory(SearchModule searchModule) {
        searchModule.setFragment(this);
        searchModules.add(searchModule);
    }

    @Override
    public void OnSelectedCountChanged() {
        LinkedHashMap<String, SelectedContactInfo> selectedMap = SelectContactActivity.getSelectedList();
        if (selectedMap == null) {
            return;
        }
        // Non-checkable entries are subtracted from the total. For example, 5 selected with 2
        // non-checkable shows 3, and both controls are enabled only when that number is above
        // zero.
        int count = 0;
        for (Map.Entry<String, SelectedContactInfo> entry : selectedMap.entrySet()) {
            if (!entry.getValue().isCheckable()) {
                count++;
            }
        }
        int countFinal = SelectContactActivity.getSelectedList().size() - count;

        searchConfirm.setTextColor(countFinal > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
        searchCount.setTextColor(countFinal > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
        searchCount.setClickable(countFinal > 0);
        searchConfirm.setClickable(countFinal > 0);
        searchCount.setText(String.format(getString(R.string.rce_selected_contacts_count), countFinal));
    }

    @Override
    void doSearch(String keyword) {
        searchText = keyword;
        // Captured per search so each callback can tell whether its keyword is still current.
        final String currentKeyword = keyword;
        // Clears results from the previous keyword. Callbacks from older searches are ignored,
        // because each one is tied to its keyword.
        resultMap.clear();
        for (final SearchModule searchCategory : searchModules) {
            searchCategory.search(searchText, new SearchModule.SearchResultCallback() {
                @Override
                public void onResult(View view) {
                    // Ignores the result if the fragment is detached or a newer keyword has been
                    // searched since.
                    if (getActivity() == null || !currentKeyword.equals(searchText)) {
                        return;
                    }
                    int index = searchModules.indexOf(searchCategory);
                    // A null view means the module had nothing. Its slot stays empty, but
                    // rendering still runs, so the no-result message can appear.
                    if (view != null) {
                        resultMap.put(index, view);
                    }

                    // `TreeMap` values come sorted by index. For example, if modules 0 and 2
                    // answered, their views appear in that order with one divider between them.
                    List<View> views = new ArrayList<>(resultMap.values());
                    // The no-result message can show before all modules have answered. A later
                    // non-null view switches the panels back to results.
                    if (views.isEmpty()) {
                        showNoResult(searchText);
                    } else {
                        // The container is rebuilt on every callback, so a late module is placed
                        // in its proper slot rather than appended.
                        resultContainer.removeAllViews(); // Remove all and reload according to ideal order
                        for (int i = 0; i < views.size(); i++) {
                            View resultView = views.get(i);
                            resultView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            resultContainer.addView(resultView);
                            if (i != views.size() - 1) {
                                // Dividers go only between views, never after the last one.
                                LayoutInflater.from(getActivity()).inflate(R.layout.rce_item_divider_20, resultContainer, true);
                            }
                        }
                        panelInfo.setVisibility(View.GONE);
                        panelResult.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    void onClearButtonClick() {
        panelResult.setVisibility(View.GONE);
        panelInfo.setVisibility(View.GONE);
    }

    /**
     * Builds a three-part message with the formatted keyword part in the primary colour, then
     * swaps the result panel for the info panel.
     */
    private void showNoResult(String keyword) {
        String prev = getResources().getString(R.string.rce_search_no_result_previous);
        String middle = String.format(getResources().getString(R.string.rce_search_no_result), keyword);
        String end = getResources().getString(R.string.rce_search_no_result_end);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(prev);
        SpannableStringBuilder keySsb = new SpannableStringBuilder(middle);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_primary));
        keySsb.setSpan(span, 0, middle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(keySsb);
        ssb.append(end);

        infoText.setText(ssb);
        panelResult.setVisibility(View.GONE);
        panelInfo.setVisibility(View.VISIBLE);
    }
}
