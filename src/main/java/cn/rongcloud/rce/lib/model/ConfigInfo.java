/*
 * Holds the client feature configuration, mapped to JSON by Gson field names and @SerializedName
 * keys. ConfigInfo carries an expiry, a version string and a Features object, and Features holds
 * one small settings object per feature. A fresh ConfigInfo already carries a full set of
 * defaults, because the Features constructor fills in every feature object except media. Several
 * Features getters replace a null feature with a default object. Some of them store that object
 * and some return a new one on each call, so callers should not assume changes to a returned
 * default persist.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigInfo {

  /**
   * Boxed, so it can be null after setExpire(null); -1 is the value a fresh instance starts with.
   */
  private Long expire = -1L;
  /**
   * Defaults to the creation time in milliseconds as a decimal string, so two instances built at
   * different milliseconds carry different versions until setVersion or deserialization replaces
   * it.
   */
  private String version = String.valueOf(System.currentTimeMillis());
  /**
   * Features is a non-static inner class, so this initializer builds it against this ConfigInfo
   * instance.
   */
  private Features features = new Features();

  public Long getExpire() {
    return expire;
  }

  public void setExpire(Long expire) {
    this.expire = expire;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public Features getFeatures() {
    return features;
  }

  public void setFeatures(Features features) {
    this.features = features;
  }

  /**
   * Per-feature settings, one field per feature, each an inner class of ConfigInfo declared below.
   */
  public class Features {

    /**
     * Built by its field initializer, which runs before the constructor body, so the constructor
     * can call setters on it directly without creating it first.
     */
    private Call call = new Call();
    private Emoticon emoticon;
    private Friend friend;
    private Location location;
    private Organization organization;
    private Pin pin;
    private Media media;
    @SerializedName("moments")
    private Moment moment;
    @SerializedName("red_packet")
    private RedPacket redPacket;
    private Registration registration;
    @SerializedName("voice_input")
    private VoiceInput voiceInput;
    private Privacy privacy;
    private Voip voip;
    private Work work;
    private Group group;
    @SerializedName("file")
    private FileTransferHelper fileTransferHelper;
    private Sms sms;
    @SerializedName("watermark")
    private WaterMark waterMark;
    private Push push;

    /**
     * Sets the default state of each feature. Emoticon, location, organization and registration
     * start enabled, and privacy shows the mobile number. Sms verification starts on, while call,
     * friend, pin, moment, red packet, voice input, voip, work, watermark and push start off.
     * Group and fileTransferHelper get empty objects whose robot ids stay null. Media is never
     * created here and has no setter, so getMedia returns null unless deserialization fills it.
     */
    public Features() {
      call.setEnable(false);
      call.setVisitorEnable(false);
      emoticon = new Emoticon();
      emoticon.setEnable(true);
      friend = new Friend();
      friend.setEnable(false);
      location = new Location();
      location.setEnable(true);
      organization = new Organization();
      organization.setEnable(true);
      pin = new Pin();
      pin.setEnable(false);
      // The moment server address starts as an empty string rather than null.
      moment = new Moment(false, "");
      redPacket = new RedPacket();
      redPacket.setEnable(false);
      registration = new Registration();
      registration.setEnable(true);
      voiceInput = new VoiceInput();
      voiceInput.setEnable(false);
      privacy = new Privacy();
      privacy.setDisplayMobile(true);
      voip = new Voip();
      voip.setEnable(false);
      work = new Work();
      work.setEnable(false);
      work.setUrl("");
      group = new Group();
      fileTransferHelper = new FileTransferHelper();
      sms = new Sms(true);
      waterMark = new WaterMark(false);
      push = new Push(false);
    }

    public Call getCall() {
      return call;
    }

    public void setCall(Call call) {
      this.call = call;
    }

    public Emoticon getEmoticon() {
      return emoticon;
    }

    public void setEmoticon(Emoticon emoticon) {
      this.emoticon = emoticon;
    }

    public Friend getFriend() {
      return friend;
    }

    public void setFriend(Friend friend) {
      this.friend = friend;
    }

    public Location getLocation() {
      return location;
    }

    public void setLocation(Location location) {
      this.location = location;
    }

    public Organization getOrganization() {
      return organization;
    }

    public void setOrganization(Organization organization) {
      this.organization = organization;
    }

    public Pin getPin() {
      return pin;
    }

    public Media getMedia() {
      return media;
    }

    public void setPin(Pin pin) {
      this.pin = pin;
    }

    /**
     * Lazily replaces a null moment with a disabled one and stores it, so later calls return the
     * same object.
     */
    public Moment getMoment() {
      if (moment == null) {
        moment = new Moment(false, "");
      }

      return moment;
    }

    public void setMoment(Moment moment) {
      this.moment = moment;
    }

    public RedPacket getRedPacket() {
      return redPacket;
    }

    public void setRedPacket(RedPacket redPacket) {
      this.redPacket = redPacket;
    }

    public Registration getRegistration() {
      return registration;
    }

    public void setRegistration(Registration registration) {
      this.registration = registration;
    }

    public VoiceInput getVoiceInput() {
      return voiceInput;
    }

    public void setVoiceInput(VoiceInput voiceInput) {
      this.voiceInput = voiceInput;
    }

    /**
     * Like getMoment, this stores the replacement, which shows the mobile number by default.
     */
    public Privacy getPrivacy() {
      if (privacy == null) {
        privacy = new Privacy();
        privacy.setDisplayMobile(true);
      }

      return privacy;
    }

    public void setPrivacy(Privacy privacy) {
      this.privacy = privacy;
    }

    public Voip getVoip() {
      return voip;
    }

    public void setVoip(Voip voip) {
      this.voip = voip;
    }

    public Work getWork() {
      return work;
    }

    public void setWork(Work work) {
      this.work = work;
    }

    public Group getGroup() {
      return group;
    }

    public void setGroup(Group group) {
      this.group = group;
    }

    public FileTransferHelper getFileTransferHelper() {
      return fileTransferHelper;
    }

    public void setFileTransferHelper(FileTransferHelper fileTransferHelper) {
      this.fileTransferHelper = fileTransferHelper;
    }

    /**
     * Unlike getMoment, this does not store the default: each call while sms is null returns a new
     * Sms(true), so setEnable on it is lost.
     */
    public Sms getSms() {
      if (sms == null) {
        return new Sms(true);
      }

      return sms;
    }

    public void setSms(Sms sms) {
      this.sms = sms;
    }

    /**
     * Returns a new disabled WaterMark on each call while the field is null, without storing it.
     */
    public WaterMark getWaterMark() {
      if (waterMark == null) {
        return new WaterMark(false);
      }

      return waterMark;
    }

    public void setWaterMark(WaterMark waterMark) {
      this.waterMark = waterMark;
    }

    /**
     * Returns a new Push(false) on each call while push is null; the field stays null.
     */
    public Push getPush() {
      if (push == null) {
        return new Push(false);
      }

      return push;
    }

    public void setPush(Push push) {
      this.push = push;
    }
  }

  public class Push {

    /**
     * Read from the JSON key "customization_enable", not "enable".
     */
    @SerializedName("customization_enable")
    private boolean enable;

    public Push(boolean enable) {
      this.enable = enable;
    }

    public boolean isEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class WaterMark {

    private boolean enable;

    public WaterMark(boolean enable) {
      this.enable = enable;
    }

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class Sms {

    /**
     * Read from the JSON key "verification_state"; getEnable reports that state.
     */
    @SerializedName("verification_state")
    private boolean enable;

    public Sms(boolean enable) {
      this.enable = enable;
    }

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class FileTransferHelper {

    @SerializedName("file_transfer_robot_id")
    private String robotId;

    public void setRobotId(String robotId) {
      this.robotId = robotId;
    }

    public String getRobotId() {
      return robotId;
    }
  }

  public class Group {

    /**
     * Filled from "group_invite_robot_id", yet the accessors below call it the approval robot id;
     * both names refer to this one field.
     */
    @SerializedName("group_invite_robot_id")
    private String robotId;

    public void setApprovalRobotId(String robotId) {
      this.robotId = robotId;
    }

    public String getApprovalRobotId() {
      return robotId;
    }
  }

  public class Work {

    private boolean enable;
    private String url;

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }
  }

  public class Voip {

    private boolean enable;

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class Privacy {

    /**
     * Public as well as having accessors, so it can be written without going through
     * setDisplayMobile.
     */
    @SerializedName("display_mobile")
    public boolean displayMobile;

    public boolean isDisplayMobile() {
      return displayMobile;
    }

    public void setDisplayMobile(boolean displayMobile) {
      this.displayMobile = displayMobile;
    }
  }

  public class VoiceInput {

    private boolean enable;

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class RedPacket {

    private boolean enable;

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class Registration {

    private boolean enable;

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class Moment {

    private boolean enable;
    /**
     * The JSON key "url" fills this field; the getter and setter call it the server address.
     */
    @SerializedName("url")
    private String serverAddress;

    public Moment(boolean enable, String serverAddress) {
      this.enable = enable;
      this.serverAddress = serverAddress;
    }

    public boolean isEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }

    public String getServerAddress() {
      return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
      this.serverAddress = serverAddress;
    }
  }

  /**
   * Read-only after deserialization: it has getters but no setters. The list getters return the
   * stored lists themselves and can return null when the keys are absent.
   */
  public class Media {

    @SerializedName("download_urls")
    private List<String> download_urls;
    private int max_file_size;
    private int type;

    @SerializedName("upload_urls")
    private List<String> upload_urls;

    public List<String> getUploadUrls() {
      return upload_urls;
    }

    public List<String> getDownloadUrls() {
      return download_urls;
    }

    public int getMaxFileSize() {
      return max_file_size;
    }

    public int getType() {
      return type;
    }
  }

  /**
   * Only enable has accessors; the two count fields are filled only through deserialization and
   * have no getters here.
   */
  public class Pin {

    private boolean enable;
    private int max_attachment_count;

    private int max_receiver_count;

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class Organization {

    private boolean enable;

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class Location {

    private boolean enable;

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class Friend {

    private boolean enable;

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class Emoticon {

    private boolean enable;

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }

  public class Call {

    private boolean enable;
    /**
     * Its JSON key is the field name "visitor_enable"; the camel-case accessors wrap it.
     */
    private boolean visitor_enable;

    public boolean getVisitorEnable() {
      return visitor_enable;
    }

    public void setVisitorEnable(boolean visitor_enable) {
      this.visitor_enable = visitor_enable;
    }

    public boolean getEnable() {
      return enable;
    }

    public void setEnable(boolean enable) {
      this.enable = enable;
    }
  }
}
