/*
 * Shows a breadcrumb bar and a list that holds either the labels, when the last breadcrumb's id is
 * empty, or the users under the label whose id the last breadcrumb holds. The breadcrumb path
 * arrives as a parcelable list in the intent. Going deeper, going back or clicking a breadcrumb
 * starts this activity again with a longer or shorter copy of that path, and onNewIntent reloads
 * both views from the new path. When ContactCardInstance supplies a contact-card click listener,
 * picking a user hands the user to that listener and calls finishAffinity instead of opening user
 * details. EventBus events keep the shown rows in step with alias and staff changes.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.LabelInfoListDataVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.CrumbView;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContactLabelActivity extends BaseActivity {

  /**
   * Receives the watermark background when that feature is on.
   */
  private LinearLayout containerView;
  private CrumbView crumbView;

  private RecyclerView recyclerView;
  private ContactLabelAdapter recyclerAdapter;
  /**
   * Contact-card pick listener, null in normal browsing. When present it fixes the title and is
   * copied onto every user row so a tap delivers the pick.
   */
  private OnContactItemClickListener onContactSearchListener;

  /**
   * Path from the root to the current level: index 0 is the root and the last node decides what is
   * loaded. onBackPressed trims it in place, while new paths are built from cloneCrumbNodeList
   * copies.
   */
  private ArrayList<CrumbView.CrumbNode> crumbNodeList;
  /**
   * Contact-card chat target and its conversation type, passed on unchanged to breadcrumb
   * navigation and to search.
   */
  private String targetIdOfContactCard;
  private Conversation.ConversationType conversationTypeofContactCard;

  /**
   * When set, back leaves the screen instead of climbing one level of the path.
   */
  private boolean isFromMyOrganize;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rce_activity_organization);

    containerView = (LinearLayout) findViewById(R.id.layout_organization);
    crumbView = (CrumbView) findViewById(R.id.crumb_view);
    crumbView.setOnPieceClickListener(new CrumbView.OnPieceClickListener() {
      // The piece data is the node id given to setRootPiece or addPiece in initCrumbData, hence
      // the String cast.
      @Override public void onPieceClick(@NonNull Object data) {
        String deptId = (String) data;
        // Works on a copy so this screen's own path is not shortened.
        ArrayList<CrumbView.CrumbNode> targetCrumbNodeList = cloneCrumbNodeList();
        // Finds the clicked node by id; if none matches, the full copy is used. Example: with path
        // [root, A, B], a click on A (i = 1) removes index 2, leaving [root, A].
        for (int i = 0; i < targetCrumbNodeList.size(); i++) {
          CrumbView.CrumbNode node = targetCrumbNodeList.get(i);
          if (node.id.equals(deptId)) {
            // Clicking the last piece means that level is already shown, so nothing opens.
            if (i == targetCrumbNodeList.size() - 1) {
              return;
            }
            // drop every node after the clicked one
            while (i + 1 < targetCrumbNodeList.size()) {
              targetCrumbNodeList.remove(i + 1);
            }
            break;
          }
        }

        // Opens the shortened path with the contact-card target and type carried along.
        Intent intent = new Intent(ContactLabelActivity.this, ContactLabelActivity.class);
        intent.putParcelableArrayListExtra(Const.CRUMB_DATA, targetCrumbNodeList);
        intent.putExtra(Const.TARGET_ID, targetIdOfContactCard);
        intent.putExtra(Const.CONVERSATION_TYPE, conversationTypeofContactCard);
        startActivity(intent);
      }
    });

    recyclerView = (RecyclerView) findViewById(R.id.rv_organization);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerAdapter = new ContactLabelAdapter(this);
    recyclerView.setAdapter(recyclerAdapter);

    // May be null when the intent has no path; initCrumbData and initRecyclerData then return at
    // once.
    crumbNodeList = getIntent().getParcelableArrayListExtra(Const.CRUMB_DATA);
    targetIdOfContactCard = getIntent().getStringExtra(Const.TARGET_ID);
    conversationTypeofContactCard = (Conversation.ConversationType) getIntent().getSerializableExtra(Const.CONVERSATION_TYPE);
    onContactSearchListener = ContactCardInstance.getInstance().getContactCardItemClickListener();
    isFromMyOrganize = getIntent().getBooleanExtra(Const.FROM_MY_ORGANIZE, false);

    // The crumbs are built first, then the list load reads the last crumb and sets the title, and
    // the EventBus registration comes last, to be undone in onDestroy.
    initCrumbData();
    initRecyclerData();
    setOrganizationWaterMark();
    EventBus.getDefault().register(this);
  }

  /**
   * Only the path is replaced. The target id, conversation type, listener and isFromMyOrganize
   * keep their onCreate values while the crumbs and rows are rebuilt.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    crumbNodeList = intent.getParcelableArrayListExtra(Const.CRUMB_DATA);
    initCrumbData();
    initRecyclerData();
  }

  @Override
  public void onCreateActionBar(ActionBar actionBar) {
    // Stored so initRecyclerData can set the title; the option icon leads to onOptionClick.
    this.actionBar = actionBar;
    actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_search));
  }

  @Override public void onBackClick() {
    // Toolbar back finishes this activity and those below it in the task with the same affinity,
    // not just one level.
    ActivityCompat.finishAffinity(this);
  }

  @Override public void onBackPressed() {
    // Climbs one level by dropping the last node and restarting with the shorter path, e.g. [root,
    // A] becomes [root]. With a single node, or when opened from my organization, normal back
    // applies.
    if (crumbNodeList.size() > 1 && !isFromMyOrganize) {
      crumbNodeList.remove(crumbNodeList.size() - 1);
      Intent intent = new Intent(this, ContactLabelActivity.class);
      intent.putParcelableArrayListExtra(Const.CRUMB_DATA, crumbNodeList);
      startActivity(intent);
    } else {
      super.onBackPressed();
    }
  }

  @Override public void onOptionClick() {
    Intent intent = new Intent(this, SearchActivity.class);
    // Search is scoped to the id of the current, last crumb.
    CrumbView.CrumbNode currentNode = crumbNodeList.get(crumbNodeList.size() - 1);
    String departId = currentNode.id;
    intent.putExtra("type", SearchActivity.TYPE_CONTACT_SEARCH);
    intent.putExtra("departId", departId);
    // In contact-card selection mode, search returns its pick through onActivityResult; otherwise
    // it is started plainly.
    if (getIntent().getBooleanExtra(Const.CONTACT_SELECTABLE, false)) {
      intent.putExtra(Const.CONTACT_SELECTABLE, true);
      intent.putExtra(Const.TARGET_ID, targetIdOfContactCard);
      intent.putExtra(Const.CONVERSATION_TYPE, conversationTypeofContactCard);
      startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
    } else {
      startActivity(intent);
    }
  }

  @Override protected void onDestroy() {
    // Pairs with the register call in onCreate.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Index 0 becomes the root piece and later nodes are appended in order, each with its id as
   * piece data for onPieceClick.
   */
  private void initCrumbData() {
    if (crumbNodeList == null) return;
    crumbView.smoothToRightSide();
    for (int i = 0; i < crumbNodeList.size(); i++) {
      CrumbView.CrumbNode node = crumbNodeList.get(i);
      if (i == 0) {
        crumbView.setRootPiece(node.name, node.id);
      } else {
        crumbView.addPiece(node.name, node.id);
      }
    }
  }

  /**
   * An empty id on the last crumb loads the label list; any other id loads that label's users.
   * Both requests pass page "1" and size "20", and a success replaces every row.
   */
  private void initRecyclerData() {
    if (crumbNodeList == null) return;
    // Selection mode gets a fixed title; otherwise the root crumb's name is shown.
    if (onContactSearchListener != null) {
      actionBar.setTitle(R.string.rce_contact_card_list_title_name);
    } else if (crumbNodeList.size() > 0) {
      actionBar.setTitle(crumbNodeList.get(0).name);
    } // top title setting

    CrumbView.CrumbNode currentNode = crumbNodeList.get(crumbNodeList.size() - 1);
    String deptId = currentNode.id;

    if (TextUtils.isEmpty(deptId)) {
      String pageNo = "1", pageSize = "20";
      EMMTask.getInstance().getLabelInfoList(pageNo, pageSize,
          new AcEmmHttpClientHelper.ResultCallback<LabelInfoListDataVO<LabelInfoListDataVO.LabelListVO>>() {
            @Override public void onSuccess(LabelInfoListDataVO<LabelInfoListDataVO.LabelListVO> data) {
              // Null data or a null list leaves the current rows as they are.
              if (data == null) return;
              List<LabelInfoListDataVO.LabelListVO> mLabelList = data.getLabelList();
              if (mLabelList == null) return;

              ArrayList<ItemModel> mLabelModelList = new ArrayList<>();
              // Label rows need no listener: the adapter's click handler opens the next level.
              for (LabelInfoListDataVO.LabelListVO label : mLabelList) mLabelModelList.add(new ItemModel.LabelItemModel(label));
              recyclerAdapter.setItemModelList(mLabelModelList);
              // Returns to the top because the whole row set was replaced.
              recyclerView.scrollToPosition(0);
            }

            // Any failure only shows a short toast, and the old rows stay.
            @Override public void onFail(RceErrorCode errorCode, LabelInfoListDataVO<LabelInfoListDataVO.LabelListVO> data) {
              // REFRESH FAIL
              Toast.makeText(ContactLabelActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
            }
          });
    } else {
      String pageNo = "1", pageSize = "20";
      EMMTask.getInstance().getLabelUserList(pageNo, pageSize, deptId,
          new AcEmmHttpClientHelper.ResultCallback<LabelInfoListDataVO<LabelInfoListDataVO.LabelUserListVO>>() {
            @Override public void onSuccess(LabelInfoListDataVO<LabelInfoListDataVO.LabelUserListVO> data) {
              if (data == null) return;
              List<LabelInfoListDataVO.LabelUserListVO> mPeopleList = data.getLabelUserList();
              if (mPeopleList == null) return;
              
              ArrayList<ItemModel> mPeopleModelList = new ArrayList<>();
              for (LabelInfoListDataVO.LabelUserListVO people : mPeopleList) {
                ItemModel.PeopleItemModel peopleItemModel = new ItemModel.PeopleItemModel(people);
                // Every row gets the listener, so a tap in selection mode returns the user instead
                // of opening details.
                peopleItemModel.onContactItemClickListener = onContactSearchListener;
                mPeopleModelList.add(peopleItemModel);
              }
              recyclerAdapter.setItemModelList(mPeopleModelList);
              recyclerView.scrollToPosition(0);
            }

            @Override public void onFail(RceErrorCode errorCode, LabelInfoListDataVO<LabelInfoListDataVO.LabelUserListVO> data) {
              // REFRESH FAIL
              Toast.makeText(ContactLabelActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
            }
          });
    }
  }

  /**
   * Builds new CrumbNode objects with the same name and id, so callers can append or trim without
   * touching this screen's path.
   */
  ArrayList<CrumbView.CrumbNode> cloneCrumbNodeList() {
    ArrayList<CrumbView.CrumbNode> list = new ArrayList<>();
    for (CrumbView.CrumbNode crumbNode : crumbNodeList) {
      list.add(new CrumbView.CrumbNode(crumbNode.name, crumbNode.id));
    }
    return list;
  }

  private void setOrganizationWaterMark() {
    // Only with the watermark flag on is the watermark set as the container background; the
    // adapter reads the same flag for its row backgrounds.
    if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
      WaterMark waterMark = new WaterMark.Builder(this).build();
      containerView.setBackground(waterMark.getBitmapDrawable());
    }
  }

  /**
   * Casts both arguments to OrganizationMemberInfo and returns -1 when the left type value is
   * lower, 0 otherwise.
   */
  private class DeptMemberComparator implements Comparator {

    @Override public int compare(Object lhs, Object rhs) {
      OrganizationMemberInfo l = (OrganizationMemberInfo) lhs;
      OrganizationMemberInfo r = (OrganizationMemberInfo) rhs;
      if (l.getType().getValue() < r.getType().getValue()) {
        return -1;
      } else {
        return 0;
      }
    }
  }

  /**
   * Finishes this activity and those below it with the same affinity when a return to the
   * conversation list is posted.
   */
  public void onEventMainThread(Event.BackToConversationListEvent event) {
    ActivityCompat.finishAffinity(this);
  }

  /**
   * A position of -1 means there is no row to update. Otherwise the row's alias is replaced and
   * UserTask.onStarContactChanged is called.
   */
  public void onEventMainThread(Event.AliasChangedEvent event) {
    int previousPosition = event.getPosition();

    if (previousPosition != -1) {
      recyclerAdapter.update(previousPosition, event.getAlias());
      UserTask.getInstance().onStarContactChanged();
    }
  }

  /**
   * The adapter applies this only when the row at that position is a user with the same id.
   */
  public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
    int previousPosition = event.getPosition();
    if (previousPosition != -1) {
      recyclerAdapter.update(previousPosition, event.getStaffInfo());
    }
  }

  /**
   * For the search pick request, a returned user goes to the pick listener, and finishAffinity
   * runs even when no data came back.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH) {
      if (data != null) {
        String userId = data.getStringExtra(Const.USER_ID);
        String userName = data.getStringExtra(Const.USER_NAME);
        String portrait = data.getStringExtra(Const.PORTRAIT);
        if (onContactSearchListener != null) onContactSearchListener.onClick(userId, userName, portrait);
      }
      ActivityCompat.finishAffinity(this);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
