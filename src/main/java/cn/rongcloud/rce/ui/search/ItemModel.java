/*
 * Data models for search result rows. Each nested subclass copies fields from one source object
 * into the shared id, portrait URL and name, plus fields of its own. The sources are a staff,
 * group or organization search result, a directory user or department record, a conversation
 * search result, or a message. Nearly all the work happens in the constructors; the only methods
 * are the organization path accessors. So each object is a plain holder of public or
 * package-private fields, filled once at construction.
 */
package cn.rongcloud.rce.ui.search;

import android.content.Context;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.DeptListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.UserListVO;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.contact.ContactCheckType;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base for every row type. Each subclass decides what id holds for its source: the group id, the
 * staff id, the directory user's unique field, the conversation or message target id, or the
 * organization id.
 */
public abstract class ItemModel {
  public String id;
  public String portraitUrl;
  public String name;

  /**
   * Group search hit. It keeps where the query matched in the group name and in the first matching
   * member's name and alias.
   */
  public static class GroupItemModel extends ItemModel {
    public int memberCnt;
    public int groupType;
    /**
     * Match start and end values are copied exactly as the search info reports them, with no check
     * against the name's length.
     */
    public int groupNameMatchStart;
    public int groupNameMatchEnd;
    /**
     * The first-match member fields are package-private, so only code in this package can read
     * them.
     */
    String firstMatchMemberName;
    int firstMatchMemberNameMatchStart;
    int firstMatchMemberNameMatchEnd;
    String firstMatchMemberAlias;
    int firstMatchMemberAliasMatchStart;
    int firstMatchMemberAliasMatchEnd;
    /**
     * Stores the same list reference that the search info returns; the list is not copied.
     */
    public List<SearchStaffInfo> matchMemberList;

    public GroupItemModel(SearchGroupInfo info) {
      this.id = info.getId();
      this.portraitUrl = info.getGroupPortraitUrl();
      this.name = info.getGroupName();
      this.memberCnt = info.getMemberCnt();
      this.groupType = info.getType();
      this.groupNameMatchStart = info.getGroupNameMatchStart();
      this.groupNameMatchEnd = info.getGroupNameMatchEnd();
      this.firstMatchMemberName = info.getFirstMatchMemberName();
      this.firstMatchMemberNameMatchStart = info.getFirstMatchMemberNameMatchStart();
      this.firstMatchMemberNameMatchEnd = info.getFirstMatchMemberNameMatchEnd();
      this.firstMatchMemberAlias = info.getFirstMatchMemberAlias();
      this.firstMatchMemberAliasMatchStart = info.getFirstMatchMemberAliasMatchStart();
      this.firstMatchMemberAliasMatchEnd = info.getFirstMatchMemberAliasMatchEnd();
      this.matchMemberList = info.getMatchMemberList();
    }
  }

  /**
   * Person row, built either from a staff search hit or from a directory user record.
   */
  public static class PeopleItemModel extends ItemModel {
    public String alias;
    public String deptName;
    public int nameMatchStart;
    public int nameMatchEnd;
    public int aliasMatchStart;
    public int aliasMatchEnd;
    public boolean isExecutive;
    /**
     * Only the UserListVO constructor assigns this field; it stays null for staff search hits.
     */
    public String orgPath;

    public PeopleItemModel(SearchStaffInfo info) {
      this.id = info.getId();
      this.portraitUrl = info.getPortraitUrl();
      this.name = info.getName();
      this.alias = info.getAlias();
      this.deptName = info.getDepartName();
      this.nameMatchStart = info.getNameMatchStart();
      this.nameMatchEnd = info.getNameMatchEnd();
      this.aliasMatchStart = info.getAliasMatchStart();
      this.aliasMatchEnd = info.getAliasMatchEnd();
      this.isExecutive = info.isExecutive();
    }

    /**
     * The id comes from the unique field, the portrait from getAvatorLoc and deptName from
     * getCompanyId. Alias, the match ranges and isExecutive keep their defaults of null, 0 and
     * false.
     */
    public PeopleItemModel(UserListVO vo) {
      this.id = vo.getUniqueField();
      this.portraitUrl = vo.getAvatorLoc();
      this.name = vo.getName();
      this.deptName = vo.getCompanyId();
      try {
        // A null or empty org list leaves orgPath null. Otherwise only the final element is read:
        // with three maps, index 2.
        if (vo.getOrgList()!=null&& vo.getOrgList().size()>0){
          // Raw cast. If the element is not a Map, or a value is not a String, the
          // ClassCastException is caught below.
          Map<String,String> stringStringMap = (Map) vo.getOrgList().get(vo.getOrgList().size()-1);
          if (stringStringMap.size()>0){
            // the last entry's value becomes the org path
            Iterator<Map.Entry<String,String>> iterator = stringStringMap.entrySet().iterator();
            // Which entry comes last follows the map's own iteration order; each earlier value is
            // overwritten.
            while (iterator.hasNext()) {
              orgPath = iterator.next().getValue();
            }
          }
        }
      } catch (Exception e) {
        // Any failure is printed and swallowed. The object is still built, keeping the fields set
        // before the orgPath lookup.
        e.printStackTrace();
      }

    }

    /**
     * Package-private no-argument constructor that leaves every field at its default.
     */
    PeopleItemModel() {
    }
  }

  /**
   * Staff row matched on position. It carries the position match range and the phone number.
   */
  public static class PositionItemModel extends ItemModel {
    public String alias;
    public String position;
    public int count;
    /**
     * The constructor never sets type, so it stays null until a caller assigns it.
     */
    public ContactCheckType type;
    public int positionMatchStart;
    public int positionMatchEnd;
    /**
     * The constructor always overwrites this false initializer with info.isExecutive().
     */
    public boolean isExecutive = false;
    /**
     * Both lists start empty and the constructor adds nothing to them; callers fill them
     * afterwards.
     */
    public ArrayList<String> positionIds = new ArrayList<>();
    public ArrayList<PositionItemModel> itemModels = new ArrayList<>();
    public String phoneNumber;
    public PositionItemModel(SearchStaffInfo info) {
      this.id = info.getId();
      this.name = info.getName();
      this.portraitUrl = info.getPortraitUrl();
      this.alias = info.getAlias();
      this.position = info.getPosition();
      this.count = info.getCount();
      this.positionMatchStart = info.getPositionMatchStart();
      this.positionMatchEnd = info.getPositionMatchEnd();
      this.isExecutive = info.isExecutive();
      this.phoneNumber = info.getPhoneNumber();
    }
  }

  public static class GroupPeopleItemModel extends PeopleItemModel {
    String nickName;

    /**
     * super copies every staff field first; the group nickname is kept separately and is
     * package-private.
     */
    public GroupPeopleItemModel(String nickName, SearchStaffInfo info) {
      super(info);
      this.nickName = nickName;
    }
  }

  /**
   * Conversation search hit: target id, type, match count and a text preview built from the latest
   * message.
   */
  public static class ConversationItemModel extends ItemModel {
    public int type;
    public String matchStr;
    public String searchStr;
    public int matchCount;
    public long msgSentTime;
    /**
     * Neither groupType, name nor portraitUrl is set here, so they stay null until assigned.
     */
    public GroupInfo.GroupType groupType;

    public ConversationItemModel(SearchConversationResult result, String searchStr, Context context) {
      this.id = result.getConversation().getTargetId();
      this.matchCount = result.getMatchCount();
      this.searchStr = searchStr;
      // Stores the integer value of the conversation type, not the enum.
      this.type = result.getConversation().getConversationType().getValue();
      // The preview depends on the latest message's class. For any other class, matchStr stays
      // null.
      if (result.getConversation().getLatestMessage() instanceof TextMessage) {
        matchStr = ((TextMessage)(result.getConversation().getLatestMessage())).getContent();
      } else if (result.getConversation().getLatestMessage() instanceof FileMessage) {
        FileMessage msg = (FileMessage) (result.getConversation().getLatestMessage());
        // Preview is the localized file prefix followed by the file name.
        matchStr = context.getString(R.string.rce_search_file_prefix) + msg.getName();
      } else if (result.getConversation().getLatestMessage() instanceof RichContentMessage) {
        RichContentMessage msg =  (RichContentMessage)(result.getConversation().getLatestMessage());
        // Title and content are joined with one space, then the rich-content prefix is prepended.
        // Title "A" and content "B" give prefix + "A B".
        matchStr = msg.getTitle() + " " + msg.getContent();
        matchStr = new StringBuilder().append(context.getString(R.string.rce_search_rich_content_prefix)).append(matchStr).toString();
      }
      msgSentTime = result.getConversation().getSentTime();
    }
  }

  /**
   * Message search hit: target id, sender, conversation type, sent time and display text.
   */
  public static class MessageItemModel extends ItemModel {
    public String targetContent;
    public String searchStr;
    public String searchShowName;
    public int conversationType;
    public long messageSentTime;
    public String senderId;

    public MessageItemModel(Message message, Context context) {
      this.id = message.getTargetId();
      this.senderId = message.getSenderUserId();
      this.conversationType = message.getConversationType().getValue();
      this.messageSentTime = message.getSentTime();
      // The display text depends on the content class, in the same way as the conversation
      // preview, with one more case for group notices.
      if (message.getContent() instanceof TextMessage) {
        this.targetContent = ((TextMessage)(message.getContent())).getContent();
      } else if (message.getContent() instanceof FileMessage) {
        FileMessage msg = (FileMessage)(message.getContent());
        this.targetContent = context.getString(R.string.rce_search_file_prefix) + msg.getName();
      } else if (message.getContent() instanceof RichContentMessage) {
        RichContentMessage msg = (RichContentMessage)(message.getContent());
        this.targetContent = msg.getTitle() + " " + msg.getContent();
        this.targetContent = new StringBuilder().append(context.getString(R.string.rce_search_rich_content_prefix)).append(this.targetContent).toString();
      } else if (message.getContent() instanceof GroupNoticeMessage) {
        GroupNoticeMessage msg = (GroupNoticeMessage)(message.getContent());
        // The group notice label, a ':' char and the notice content. Label "Notice" and content
        // "x" give "Notice:x".
        this.targetContent = context.getString(R.string.rce_group_notice) + ':' + msg.getContent();
      } else {
        // Any other content type gets an empty string, so this constructor never leaves
        // targetContent null.
        this.targetContent = "";
      }
    }
    /**
     * Lighter constructor: targetContent, senderId and searchStr all stay null.
     */
    public MessageItemModel(Message message) {
      this.id = message.getTargetId();
      this.conversationType = message.getConversationType().getValue();
      this.messageSentTime = message.getSentTime();
    }
  }

  /**
   * Organization row for a department or company, with an optional path set through the setter.
   */
  public static class OrganizationItemModel extends ItemModel {
    public int count;
    public ContactCheckType checkType;
    public int nameMatchStart;
    public int nameMatchEnd;
    public OrganizationType organizationType;
    /**
     * Null until setPathInfoList is called; no constructor fills it.
     */
    public List<OrganizationPathInfo> pathInfoList;

    /**
     * Directory records bring no count, portrait or match range, so count is 0, portraitUrl is ""
     * and both match indexes stay 0.
     */
    public OrganizationItemModel(DeptListVO vo) {
      this.name = vo.getDisplayName();
      this.id = vo.getOrgId();
      this.count = 0;
      this.portraitUrl = "";
      // Only the exact code "DEPT" maps to DEPARTMENT. A null or any other code becomes
      // NORMAL_COMPANY.
      this.organizationType = "DEPT".equals(vo.getOrgCode())? OrganizationType.DEPARTMENT : OrganizationType.NORMAL_COMPANY;
    }
    public OrganizationItemModel(SearchOrganizationInfo info) {
      this.name = info.getName();
      this.id = info.getId();
      this.count = info.getCount();
      this.portraitUrl = info.getPortraitUrl();
      this.nameMatchStart = info.getNameMatchStart();
      this.nameMatchEnd = info.getNameMatchEnd();
      this.count = info.getCount();
      this.organizationType = info.getOrganizationType();
    }

    public void setPathInfoList(List<OrganizationPathInfo> pathInfoList) {
      this.pathInfoList = pathInfoList;
    }

    public List<OrganizationPathInfo> getPathInfoList() {
      return pathInfoList;
    }
  }
}
