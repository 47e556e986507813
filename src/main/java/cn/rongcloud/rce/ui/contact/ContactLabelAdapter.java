/*
 * Turns a list of ItemModel rows into RecyclerView items, choosing a holder by each model's type:
 * divider, category, label, user or team. Holders bind by reading itemModelList at their position,
 * and changes go through setItemModelList or the update methods, which notify the view. Taps on
 * label and team rows extend a copy of the activity's crumb path and open the next screen. Taps on
 * user rows either deliver a contact-card pick or open user details. Image rows hide their bottom
 * line when the next row is a divider.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.CrumbView;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;

class ContactLabelAdapter extends RecyclerView.Adapter<ContactLabelAdapter.ItemHolder> {

  /**
   * Starts empty, so the count is 0 before the first load; setItemModelList replaces the
   * reference.
   */
  private ArrayList<ItemModel> itemModelList;
  /**
   * Used for resources, for cloning the crumb path and for starting the next screens.
   */
  private final ContactLabelActivity activity;

  /**
   * Read once at construction; the activity checks the same flag for its watermark.
   */
  private boolean isOpenWaterMark;

  public ContactLabelAdapter(ContactLabelActivity activity) {
    itemModelList = new ArrayList<>();
    this.activity = activity;
    isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
  }

  /**
   * The view type is the model's TYPE constant, which onCreateViewHolder matches.
   */
  @Override public int getItemViewType(int position) {
    return itemModelList.get(position).getType();
  }

  @Override public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    ItemHolder itemHolder = null;
    // Label, user and team rows share one image-list layout, and each holder hides the parts it
    // does not use.
    switch (viewType) {
      case ItemModel.DivideItemModel.TYPE: // divider
        itemHolder = new DivideItemHolder(inflater.inflate(R.layout.rce_item_divider_20, parent, false));
        break;
      case ItemModel.CategoryItemModel.TYPE: // category
        itemHolder = new CategoryItemHolder(inflater.inflate(R.layout.rce_item_contact_category, parent, false));
        break;
      case ItemModel.LabelItemModel.TYPE: // label
        itemHolder = new LabelItemHolder(inflater.inflate(R.layout.rce_image_list_item, parent, false));
        break;
      case ItemModel.PeopleItemModel.TYPE: // people
        itemHolder = new PeopleItemHolder(inflater.inflate(R.layout.rce_image_list_item, parent, false));
        break;
      case ItemModel.TeamItemModel.TYPE: // team
        itemHolder = new TeamItemHolder(inflater.inflate(R.layout.rce_image_list_item, parent, false));
        break;
    }
    // With the watermark on, every holder except dividers gets the transparent hover selector as
    // its background.
    if (isOpenWaterMark && !(itemHolder instanceof DivideItemHolder)) {
      itemHolder.itemView.setBackground(activity.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
    }
    return itemHolder;
  }

  @Override public void onBindViewHolder(ItemHolder holder, int position) {
    // The holder reads its own model at this position.
    holder.update(position);
  }

  @Override public int getItemCount() {
    return itemModelList.size();
  }

  /**
   * Takes the caller's list as it is and redraws all rows.
   */
  void setItemModelList(ArrayList<ItemModel> itemModelList) {
    this.itemModelList = itemModelList;
    notifyDataSetChanged();
  }

  /**
   * Ignores position -1 and an empty list; otherwise the cast expects a user row at that position,
   * then its alias is set and only that row is redrawn.
   */
  public void update(int position, String alias) {
    if (position == -1 || itemModelList.size() <= 0) return;
    ((ItemModel.PeopleItemModel) itemModelList.get(position)).alias = alias;
    this.notifyItemChanged(position);
  }

  /**
   * Unlike the alias update, this checks that the row is a user row whose id equals the staff user
   * id. Example: if the row holds "u1" and the staff info is for "u2", nothing changes.
   */
  public void update(int position, StaffInfo staffInfo) {
    if (position == -1 || itemModelList.size() <= 0) return;

    ItemModel itemModel = itemModelList.get(position);
    if (!(itemModel instanceof ItemModel.PeopleItemModel)) return;
    if (itemModel.id.equals(staffInfo.getUserId())) {
      itemModel.name = staffInfo.getName();
      itemModel.alias = staffInfo.getAlias();
      itemModel.portraitUrl = staffInfo.getPortraitUrl();
      this.notifyItemChanged(position);
    }
  }

  /**
   * Base holder: update(pos) binds the row at pos from itemModelList.
   */
  abstract class ItemHolder extends RecyclerView.ViewHolder {
    private ItemHolder(View itemView) {
      super(itemView);
    }

    abstract void update(int pos);
  }

  private class DivideItemHolder extends ItemHolder {

    DivideItemHolder(View itemView) {
      super(itemView);
    }

    /**
     * Dividers have nothing to bind.
     */
    @Override void update(int pos) {

    }
  }

  private class CategoryItemHolder extends ItemHolder {
    private TextView nameTextView;

    private CategoryItemHolder(View itemView) {
      super(itemView);
      nameTextView = (TextView) itemView.findViewById(R.id.tv_category_name);
    }

    @Override void update(int pos) {
      ItemModel.CategoryItemModel itemModel = (ItemModel.CategoryItemModel) itemModelList.get(pos);
      nameTextView.setText(itemModel.name);
    }
  }

  /**
   * View lookups shared by label, user and team rows; mainView is the whole row and takes the tap.
   */
  private abstract class ImageListItemHolder extends ItemHolder {
    protected View mainView;
    protected CheckBox checkBox;
    protected AsyncImageView portrait;
    protected TextView name;
    protected TextView detail;
    protected ImageView imgBtn;
    protected View divider;

    ImageListItemHolder(View itemView) {
      super(itemView);
      mainView = itemView;
      checkBox = (CheckBox) itemView.findViewById(R.id.rce_checkbox);
      portrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
      name = (TextView) itemView.findViewById(R.id.rce_title);
      detail = (TextView) itemView.findViewById(R.id.rce_detail);
      imgBtn = (ImageView) itemView.findViewById(R.id.rce_delete);
      divider = itemView.findViewById(R.id.rce_divider);
    }
  }

  private class LabelItemHolder extends ImageListItemHolder {

    LabelItemHolder(View itemView) {
      super(itemView);
      // Only the name shows: checkbox, detail, delete button and portrait are hidden once at
      // creation.
      checkBox.setVisibility(View.GONE);
      detail.setVisibility(View.GONE);
      imgBtn.setVisibility(View.GONE);
      portrait.setVisibility(View.GONE);
    }

    @Override void update(int pos) {
      final ItemModel.LabelItemModel model = (ItemModel.LabelItemModel) itemModelList.get(pos);
      // A non-empty alias is shown in place of the name.
      if (!TextUtils.isEmpty(model.alias)) name.setText(model.alias);
      else name.setText(model.name);
      mainView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Goes one level deeper: a copy of the path plus this label's name and id opens a new
          // label screen.
          ArrayList<CrumbView.CrumbNode> crumbNodeList = activity.cloneCrumbNodeList();
          CrumbView.CrumbNode currentOrg = new CrumbView.CrumbNode(model.name, model.id);
          crumbNodeList.add(currentOrg);
          Intent intent = new Intent(activity, ContactLabelActivity.class);
          intent.putParcelableArrayListExtra(Const.CRUMB_DATA, crumbNodeList);
          activity.startActivity(intent);
        }
      });

      // Hides this row's bottom line, keeping its space, when the next row is a divider. Example:
      // rows [label, divider] at pos 0 give nextPos 1, a divider, so it is hidden; on the last row
      // nextPos equals the size, so it is shown.
      int nextPos = pos + 1;
      if (nextPos < itemModelList.size() && itemModelList.get(nextPos) instanceof ItemModel.DivideItemModel) {
        divider.setVisibility(View.INVISIBLE);
      } else {
        divider.setVisibility(View.VISIBLE);
      }
    }
  }

  private class PeopleItemHolder extends ImageListItemHolder {

    /**
     * User rows keep the portrait; checkbox, detail and delete button are hidden.
     */
    PeopleItemHolder(View itemView) {
      super(itemView);
      checkBox.setVisibility(View.GONE);
      detail.setVisibility(View.GONE);
      imgBtn.setVisibility(View.GONE);
    }

    @Override void update(final int pos) {
      final ItemModel.PeopleItemModel model = (ItemModel.PeopleItemModel) itemModelList.get(pos);
      if (!TextUtils.isEmpty(model.alias)) name.setText(model.alias);
      else name.setText(model.name);
      String portraitUrl = model.portraitUrl;
      // Without a URL the avatar is drawn from the id and name, with the default portrait as
      // fallback.
      if (TextUtils.isEmpty(portraitUrl)) portrait.setAvatar(model.id, model.name, R.drawable.rce_default_portrait);
      else portrait.setAvatar(portraitUrl, R.drawable.rce_default_portrait);
      mainView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // In pick mode the id, name and portrait go to the listener and finishAffinity runs.
          // Otherwise UserDetailActivity opens for result with the user id and this row's
          // position.
          if (model.onContactItemClickListener != null) {
            model.onContactItemClickListener.onClick(model.id, model.name, model.portraitUrl);
            ActivityCompat.finishAffinity(activity);
          } else {
            Intent intent = new Intent(activity, UserDetailActivity.class);
            intent.putExtra(Const.USER_ID, model.id);
            intent.putExtra(Const.POSITION, pos);
            activity.startActivityForResult(intent, IntentRequestCode.VIEW_USER_DETAIL);
          }
        }
      });

      // Same divider rule as label rows.
      int nextPos = pos + 1;
      if (nextPos < itemModelList.size() && itemModelList.get(nextPos) instanceof ItemModel.DivideItemModel) {
        divider.setVisibility(View.INVISIBLE);
      } else {
        divider.setVisibility(View.VISIBLE);
      }
    }
  }

  private class TeamItemHolder extends ImageListItemHolder {

    /**
     * Team rows keep the portrait and the detail line, which holds the member count.
     */
    TeamItemHolder(View itemView) {
      super(itemView);
      checkBox.setVisibility(View.GONE);
      imgBtn.setVisibility(View.GONE);
    }

    @Override void update(final int pos) {
      final ItemModel.TeamItemModel model = (ItemModel.TeamItemModel) itemModelList.get(pos);
      name.setText(model.name);
      // Counts of 0 or 1 hide the detail line. A bigger count shows it again on a reused holder.
      if (model.memberCount == 0 || model.memberCount == 1) {
        detail.setVisibility(View.GONE);
      } else {
        detail.setVisibility(View.VISIBLE);
        // Fills the plural member-count string with memberCount.
        detail.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), model.memberCount));
      }

      // The default image differs: the organization icon for a company, the team icon otherwise.
      if (model.isCompany) {
        portrait.setAvatar(model.portraitUrl, R.drawable.rce_ic_my_organize);
      } else {
        portrait.setAvatar(model.portraitUrl, R.drawable.rce_ic_tab_team);
      }
      mainView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Extends the path like label rows do, but opens OrganizationActivity for the team's id.
          ArrayList<CrumbView.CrumbNode> crumbNodeList = activity.cloneCrumbNodeList();
          CrumbView.CrumbNode currentOrg = new CrumbView.CrumbNode(model.name, model.id);
          crumbNodeList.add(currentOrg);
          Intent intent = new Intent(activity, OrganizationActivity.class);
          intent.putParcelableArrayListExtra(Const.CRUMB_DATA, crumbNodeList);
          activity.startActivity(intent);
        }
      });
      setDividerLayout(pos);
    }

    /**
     * Same rule as the other image rows: invisible before a divider row, visible otherwise,
     * including on the last row.
     */
    private void setDividerLayout(int position) {
      int nextPos = position + 1;
      if (nextPos < itemModelList.size() && itemModelList.get(nextPos) instanceof ItemModel.DivideItemModel) {
        divider.setVisibility(View.INVISIBLE);
      } else {
        divider.setVisibility(View.VISIBLE);
      }
    }
  }
}
