/*
 * Shows group join requests loaded through GroupTask when the screen is created, and lets the user
 * approve one, delete one or clear them all. getApprovalList fills a private BaseAdapter subclass
 * that owns the list and renders each row through a ViewHolder. A long press removes one entry,
 * the action bar text clears everything, and a pending row's status button approves it. Every
 * server result arrives on the UI thread, where the adapter's list is changed and
 * notifyDataSetChanged redraws it. The empty-state layout and the action bar option are always
 * switched together, one shown and the other hidden.
 */
package cn.rongcloud.rce.ui.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.widget.LoadingDialog;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupJoinApprovalListActivity extends BaseActivity {
  private TextView title;
  /**
   * Assigned only in onCreateActionBar, yet every load, remove and clear callback changes its
   * visibility, so those callbacks rely on the action bar having been built before they run.
   */
  private TextView optionView;
  private ImageView backView;
  private ListView listView;
  private LinearLayout layoutApprovalListEmpty;
  private GroupJoinApprovalListAdapter listAdapter;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rce_activity_group_receiver_list);
    listView = (ListView) findViewById(R.id.rce_group_receiver_list);
    layoutApprovalListEmpty = (LinearLayout)findViewById(R.id.layoutApprovalListEmpty);
    // The adapter must exist before getApprovalList runs, because its callback writes the loaded
    // list into it.
    listAdapter = new GroupJoinApprovalListAdapter();
    listView.setAdapter(listAdapter);
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Removal is offered only through a long press; a plain tap on a row does nothing here.
        removeApprovalItem(position);
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
      }
    });
    getApprovalList();
  }

  private void removeApprovalItem(final int position) {
    // Ignores a negative position and an empty list, so getItem is never called on an empty
    // adapter.
    if(position < 0 || listAdapter == null || listAdapter.getCount() <= 0) {
      return ;
    }
    // The item is read now, so the dialog callback uses this row's group and receiver ids even
    // though it runs later.
    final GroupJoinApprovalInfo approvalInfo = (GroupJoinApprovalInfo)listAdapter.getItem(position);
    // The dialog has a single delete option, which is why the click handler does not check which.
    OptionsPopupDialog dialog = new OptionsPopupDialog(this,
            new String[]{getResources().getString(R.string.rce_pin_delete_action)});
    dialog.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
      @Override
      public void onOptionsItemClicked(int which) {
        GroupTask.getInstance().groupJoinApproveOperation(approvalInfo.getGroupId(), approvalInfo.getReceiverId(),
                GroupTask.GroupApproveOperation.REMOVE, new BooleanResultCallback() {
                  @Override
                  public void onTrueOnUiThread() {
                    // Removes the entry captured at long-press time, wherever it now sits, and
                    // only after the server confirmed the REMOVE operation.
                    listAdapter.getModelList().remove(approvalInfo);
                    listAdapter.notifyDataSetChanged();
                    // Deleting the last entry, for example going from one row to zero, switches
                    // the screen to its empty state.
                    if(listAdapter.getCount() == 0) {
                      optionView.setVisibility(View.GONE);
                      layoutApprovalListEmpty.setVisibility(View.VISIBLE);
                    }
                  }
                });
      }
    });
    dialog.show();
  }

  private void getApprovalList() {
    // The loading dialog is dismissed in both the success and the failure callback, so it cannot
    // stay on screen after the request ends.
    final LoadingDialog loadingDialog = LoadingDialog.create(this)
            .setDetailLabel(getResources().getString(R.string.rce_loading));
    loadingDialog.show();
    GroupTask.getInstance().getGroupJoinApprovalList(new SimpleResultCallback<List<GroupJoinApprovalInfo>>() {
      @Override
      public void onSuccessOnUiThread(List<GroupJoinApprovalInfo> result) {
        if (loadingDialog != null) {
          loadingDialog.dismiss();
        }
        // A null or zero-length result is treated exactly like a failure: the option is hidden and
        // the empty layout is shown.
        if(result == null || result.size() == 0) {
          optionView.setVisibility(View.GONE);
          layoutApprovalListEmpty.setVisibility(View.VISIBLE);
        } else {
          layoutApprovalListEmpty.setVisibility(View.GONE);
          optionView.setVisibility(View.VISIBLE);
          // The clear option becomes usable only once there is at least one entry to clear.
          optionView.setClickable(true);
          // The adapter keeps this list object itself, so later removals and clears change it in
          // place.
          listAdapter.setModelList(result);
          listAdapter.notifyDataSetChanged();
        }
        // The unread count is fetched only after a successful load, because opening this list is
        // what counts as reading the requests.
        GroupTask.getInstance().getJoinReceiverUnreadCount(new SimpleResultCallback<Integer>() {
          @Override
          public void onSuccessOnUiThread(Integer result) {
            // A count of zero skips the clear call, so the server is contacted only when something
            // is actually unread.
            if(result > 0) {
              GroupTask.getInstance().clearApprovalUnreadCount(new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                  // Other EventBus subscribers learn of the reset through this event instead of
                  // polling the count again.
                  EventBus.getDefault().post(new Event.ClearApprovalUnreadCount());
                }
              });
            }
          }
        });
      }

      @Override
      public void onFailOnUiThread(RceErrorCode errCode) {
        super.onFailOnUiThread(errCode);
        if(loadingDialog != null) {
          loadingDialog.dismiss();
        }
        // A failed load leaves the adapter untouched and shows the empty layout, the same as a
        // load that returned no data.
        optionView.setVisibility(View.GONE);
        layoutApprovalListEmpty.setVisibility(View.VISIBLE);
      }
    });
  }

  @Override
  public void onCreateActionBar(ActionBar actionBar) {
    // Replaces the default action bar with a custom layout holding a back icon, a title and a
    // right-hand text option.
    View actionBarLayout = actionBar.setActionBar(R.layout.rce_actionbar_group);

    backView = (ImageView) actionBarLayout.findViewById(R.id.imgbtn_nav_group_back);
    title = (TextView) actionBarLayout.findViewById(R.id.tv_nav_group_title);
    title.setText(getResources().getString(R.string.rce_group_join_application));
    optionView = (TextView) actionBarLayout.findViewById(R.id.tv_right_text);
    optionView.setText(getResources().getString(R.string.rce_group_receiver_clear));
    // Hidden until a load returns entries, so an empty list never offers the clear action.
    optionView.setVisibility(View.GONE);
    optionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clearAllReceiverList();
      }
    });
    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setBackClickEvent();
      }
    });
  }

  public void setBackClickEvent() {
    finish();
  }

  /**
   * Asks for confirmation first; only the positive button contacts the server.
   */
  public void clearAllReceiverList() {
    final PromptDialog promptPopupDialog = PromptDialog.newInstance(this, "",
            getResources().getString(R.string.rce_group_remove_approval_list_prompt),
            getResources().getString(R.string.rce_confirm));
    promptPopupDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
      @Override
      public void onPositiveButtonClicked() {
        // The local list is cleared only when the server reports success, so a failed clear leaves
        // the rows visible.
        GroupTask.getInstance().clearAllApprovalList(new BooleanResultCallback() {
          @Override
          public void onTrueOnUiThread() {
            listAdapter.clearModeList();
            listAdapter.notifyDataSetChanged();
            layoutApprovalListEmpty.setVisibility(View.VISIBLE);
            optionView.setVisibility(View.GONE);
          }
        });
      }

      @Override
      public void onNegativeButtonClicked() {
        promptPopupDialog.dismiss();
      }
    });
    promptPopupDialog.show();
  }

  /**
   * Replaces the adapter's whole list with the given one and redraws it, without changing the
   * empty-state layout or the option's visibility.
   */
  public void notifyDataSetChange(List<GroupJoinApprovalInfo> modelList) {
    listAdapter.setModelList(modelList);
    listAdapter.notifyDataSetChanged();
  }

  interface OnItemClickListener {
    void onListItemClickListener(GroupJoinApprovalInfo groupJoinApprovalInfo);
  }

  /**
   * Caches the row's child views on the recycled row view, so getView calls findViewById only when
   * it inflates a new row.
   */
  private static class ViewHolder {
    AsyncImageView portraitView;
    TextView nameTextView;
    TextView groupView;
    TextView requesterNameView;
    TextView approvalStatusView;
  }

  private class GroupJoinApprovalListAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns zero and the list draws nothing before the first load.
     */
    private List<GroupJoinApprovalInfo> modelList = new ArrayList<GroupJoinApprovalInfo>();

    public void setModelList(List<GroupJoinApprovalInfo> approvalInfos) {
      this.modelList = approvalInfos;
    }

    /**
     * Empties the current list in place rather than replacing it, so any other holder of the same
     * list sees it emptied too.
     */
    public void clearModeList() {
      if(modelList != null) {
        modelList.clear();
      }
    }

    public List<GroupJoinApprovalInfo> getModelList() {
      return modelList;
    }

    public void removeMode(int pos) {
      modelList.remove(pos);
    }

    @Override
    public int getCount() {
      return modelList.size();
    }

    @Override
    public Object getItem(int position) {
      return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position serves as the item id, so ids move when an earlier row is removed.
      return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
      ViewHolder holder;
      // A row is inflated only when the ListView has no recycled view to offer; the parent is
      // passed with false so layout params apply without attaching the row.
      if (view == null) {
        holder = new ViewHolder();
        view = LayoutInflater.from(GroupJoinApprovalListActivity.this).
                inflate(R.layout.rce_group_join_approval_list_item, viewGroup, false);
        holder.portraitView = (AsyncImageView) view.findViewById(R.id.approvalReceiverPortrait);
        holder.nameTextView = (TextView) view.findViewById(R.id.approvalReceiverName);
        holder.groupView = (TextView) view.findViewById(R.id.approvalDescription);
        holder.requesterNameView = (TextView)view.findViewById(R.id.approvalRequesterName);
        holder.approvalStatusView = (TextView)view.findViewById(R.id.statusView);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }

      bindView(position, holder);
      return view;
    }

    private void bindView(int position, ViewHolder holder) {
      // Final so the approve click handler created below can update this same model object.
      final GroupJoinApprovalInfo model = modelList.get(position);
      // A row with a portrait address shows that image; otherwise the avatar is built from the
      // receiver's id and name.
      if (!TextUtils.isEmpty(model.getReceiverPortrait())) {
        holder.portraitView.setAvatar(model.getReceiverPortrait(), R.drawable.rce_default_portrait);
      } else {
        holder.portraitView.setAvatar(model.getReceiverId(), model.getReceiverName(), R.drawable.rc_default_portrait);
      }
      holder.nameTextView.setText(model.getReceiverName());
      String approvalDescription = GroupJoinApprovalListActivity.this.getResources().getString(
              R.string.rce_group_join_application_description, model.getGroupName());
      holder.groupView.setText(approvalDescription);
      holder.requesterNameView.setText(GroupTask.getInstance().getDisplayName(
              model.getGroupId(), model.getRequesterId(), model.getRequesterName()));
      // Every styling property is set in both branches, because a recycled row would otherwise
      // keep the colors, background and enabled state of the row it last showed.
      if(model.getJoinApprovalStatus() == GroupJoinApprovalInfo.GroupJoinApprovalStatus.PENDING_APPROVAL) {
        holder.approvalStatusView.setText(GroupJoinApprovalListActivity.this.getResources()
                .getString(R.string.rce_group_pending_approval));
        holder.approvalStatusView.setBackgroundDrawable(GroupJoinApprovalListActivity.this.getResources()
                .getDrawable(R.drawable.rce_group_approval_button_bg));
        holder.approvalStatusView.setTextColor(GroupJoinApprovalListActivity.this.getResources()
                .getColor(R.color.color_white));
        holder.approvalStatusView.setEnabled(true);
        holder.approvalStatusView.setClickable(true);
      } else {
        holder.approvalStatusView.setTextColor(GroupJoinApprovalListActivity.this.getResources()
                .getColor(R.color.color_gray_text));
        holder.approvalStatusView.setBackgroundDrawable(null);
        if(model.getJoinApprovalStatus() == GroupJoinApprovalInfo.GroupJoinApprovalStatus.APPROVED) {
          holder.approvalStatusView.setText(getString(R.string.rce_group_approved));
        } else if(model.getJoinApprovalStatus() == GroupJoinApprovalInfo.GroupJoinApprovalStatus.EXPIRED_APPROVAL) {
          holder.approvalStatusView.setText(getString(R.string.rce_group_expired_approval));
        } else {
          holder.approvalStatusView.setText(getString(R.string.rce_group_invalid_approval));
        }
        holder.approvalStatusView.setEnabled(false);
        holder.approvalStatusView.setClickable(false);
      }
      // A new listener is attached on every bind, replacing the one from the view's previous row;
      // for non-pending rows the view was just disabled above.
      holder.approvalStatusView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          GroupTask.getInstance().groupJoinApproveOperation(model.getGroupId(), model.getReceiverId(),
                  GroupTask.GroupApproveOperation.PASS, new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                      // Changes the status on the model in place; notifyDataSetChanged then
                      // rebinds the row, which now shows the grey approved style and can no longer
                      // be clicked.
                      model.setJoinApprovalStatus(GroupJoinApprovalInfo.GroupJoinApprovalStatus.APPROVED);
                      notifyDataSetChanged();
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode errCode) {
                      super.onFalseOnUiThread(errCode);
                    }
                  });
        }
      });
    }
  }
}
