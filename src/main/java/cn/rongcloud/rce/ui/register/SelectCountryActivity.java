/*
 * Builds a country-code picker: every entry of the country_zip_code_list string array becomes a
 * CountryZipModel with a "+"-prefixed code and an index letter, and the sorted list is shown in
 * the ListView through CountryAdapter. Touching a SideBar letter scrolls the list to that letter's
 * first row. The action bar's option button swaps the action bar for the search row, whose text
 * filters the list, and the back image swaps them back. The activity is itself the Comparator used
 * for both the first sort and every filtered sort.
 */
package cn.rongcloud.rce.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.search.SearchBarAdapter;
import cn.rongcloud.rce.ui.search.SearchBarView;
import cn.rongcloud.rce.ui.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 选择国家
 */
public class SelectCountryActivity extends BaseActivity implements Comparator<CountryZipModel> {

    /** Result extras of a picked country: its name and its dialling code ("+86"). */
    public static final String COUNTRY_NAME = "countryName";
    public static final String ZIP_CODE = "zipCode";

    private ListView listView;

    private RelativeLayout rlSearchTop;
    private ImageView ivBack;
    private SearchBarView searchBar;
    private SideBar sideBar;
    private CountryAdapter adapter;
    /**
     * Full, unfiltered list built once in onCreate. filterData always searches this list, so each
     * search starts from every country and not from the last result.
     */
    private ArrayList<CountryZipModel> countryZipModels;
    private CharacterParser characterParser;
    /**
     * Set only in onCreateActionBar. The click listener that initView puts on ivBack reads it, so
     * that click relies on the action bar having been created first.
     */
    private View actionBarView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_select_country);
        // This must run before the list is filled, because listView and sideBar are looked up here
        // and used just below.
        initView();

        countryZipModels = new ArrayList<>();
        characterParser = CharacterParser.getInstance();

        // 格式为"国家名*zip"
        String[] zipCodeList = getResources().getStringArray(R.array.country_zip_code_list);
        for (int i = 0; i < zipCodeList.length; i++) {
            String[] split = zipCodeList[i].split("\\*");

            CountryZipModel countryZipModel = new CountryZipModel();
            countryZipModel.setCountryName(split[0]);
            countryZipModel.setZipCode("+" + split[1]);
            // The index letter comes from the first character of getSelling's result. An empty
            // result would make substring(0, 1) throw.
            String pinyin = characterParser.getSelling(split[0]);
            String firstChar = pinyin.substring(0, 1).toUpperCase();
            // For example, a result starting with "z" gives "Z" and keeps it. A result starting
            // with a digit or any other non-A–Z character files the country under "#".
            if (firstChar.matches("[A-Z]")) {
                countryZipModel.setFirstChar(firstChar.toUpperCase());
            } else {
                countryZipModel.setFirstChar("#");
            }
            countryZipModels.add(countryZipModel);
        }
        // Only the index letter is compared, and Collections.sort is stable, so countries with the
        // same letter keep their resource order. "#" sorts before "A".
        Collections.sort(countryZipModels, this);
        adapter = new CountryAdapter(this, countryZipModels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryZipModel model = adapter.getItem(position);
                setResult(RESULT_OK, new Intent().putExtra(COUNTRY_NAME, model.getCountryName())
                        .putExtra(ZIP_CODE, model.getZipCode()));
                finish();
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 is handled as "no row for this letter", and the list is left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.lv_select_country);
        rlSearchTop = (RelativeLayout) findViewById(R.id.rl_search_top);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        searchBar = (SearchBarView) findViewById(R.id.search_bar);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes search mode by hiding the search row and showing the action bar again.
                // The list is not reset to the full list here.
                rlSearchTop.setVisibility(View.GONE);
                actionBarView.setVisibility(View.VISIBLE);
            }
        });

        searchBar.setSearchBarListener(new SearchBarAdapter() {
            @Override
            public void onSearchStart(String keys) {
                filterData(keys);
            }
        });

    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton backImageButton = (ImageButton) actionBarView
                .findViewById(R.id.imgbtn_custom_nav_back);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCountryActivity.this.finish();
            }
        });
        ((TextView) actionBarView.findViewById(R.id.tv_custom_nav_title))
                .setText(R.string.rce_register_select_country);
        // The option slot is made visible and given a search icon. Tapping it opens search mode,
        // the reverse of the ivBack handler in initView.
        actionBarView.findViewById(R.id.imgbtn_custom_nav_option).setVisibility(View.VISIBLE);
        ((ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_option))
                .setImageResource(R.drawable.rce_ic_search_focused);
        actionBarView.findViewById(R.id.imgbtn_custom_nav_option)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rlSearchTop.setVisibility(View.VISIBLE);
                        actionBarView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 自定义过滤方法
     * @param filterStr
     */
    private void filterData(String filterStr){
        // Matching is case-sensitive. A country is kept when its name contains the text anywhere
        // or when getSelling of its name starts with the text.
        ArrayList<CountryZipModel> filterDateList = new ArrayList<>();

        if(TextUtils.isEmpty(filterStr)){
            filterDateList = countryZipModels;
        }else{
            filterDateList.clear();

            for(CountryZipModel sortModel : countryZipModels){
                String name = sortModel.getCountryName();
                if(name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)){
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList,this);
        adapter.updateList(filterDateList);
    }


    @Override
    public int compare(CountryZipModel lhs, CountryZipModel rhs) {
        // Orders by the one-letter index string only, for example "#" < "A" < "B". Ties count as
        // equal, which is why the stable sort keeps their original order.
        return lhs.getFirstChar().compareTo(rhs.getFirstChar());
    }
}
