/*
 * Holds a notification setting made of a notify mode, an optional hide-content flag and an
 * optional placeholder text. NotifyType maps integer codes from -1 to 4 onto modes, and its two
 * lookups resolve any unknown or unparsable code to CURRENT. DEFAULT() builds a config whose three
 * values match the field initialisers: CURRENT, null and null.
 */
package cn.rongcloud.rce.lib.custom.appcan.model.internal;

public class NotificationConfig {
    public static final String SWITCH_ON = "1"; // {"1":"开","0":"关"}
    public static final String SWITCH_OFF = "0"; // {"1":"开","0":"关"}
    /**
     * CURRENT uses -1, so it is the one mode with a code outside 0..4.
     */
    public enum NotifyType{
        CURRENT("CURRENT", -1),
        NONE("NONE", 0),
        MUTE("MUTE", 1),
        SOUND("SOUND", 2),
        VIBRATE("VIBRATE", 3),
        ALL("ALL", 4),;

        private String name;
        private int value;

        NotifyType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public String getValueStr() {
            return String.valueOf(value);
        }

        /**
         * An unmatched value such as 7 returns CURRENT rather than null.
         */
        public static NotifyType getNotifyType(int notifyValue){
            NotifyType[] values = NotifyType.values();
            for(NotifyType notifyType: values){
                if (notifyValue == notifyType.value){
                    return notifyType;
                }
            }

            return CURRENT;
        }

        /**
         * "3" parses to VIBRATE; "abc" or null makes parseInt throw, which leaves i at -1 and so
         * yields CURRENT.
         */
        public static NotifyType getNotifyType(String notifyValueStr){
            int i = CURRENT.value;
            try {
                i = Integer.parseInt(notifyValueStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return getNotifyType(i);
        }

        @Override
        public String toString() {
            // Produces text such as "4-ALL".
            return value+"-"+name;
        }

    }

    private NotifyType type = NotifyType.CURRENT;

    /**
     * Boxed so that null can mean no choice made, separate from true or false.
     */
    private Boolean isContentHidden = null;
    private String notificationPlaceholder = null;

    public NotifyType getType() {
        return type;
    }

    public void setType(NotifyType type) {
        this.type = type;
    }

    public Boolean getIsContentHidden() {
        return isContentHidden;
    }

    public void setIsContentHidden(Boolean isContentHidden) {
        this.isContentHidden = isContentHidden;
    }

    public String getNotificationPlaceholder() {
        return notificationPlaceholder;
    }

    public void setNotificationPlaceholder(String notificationPlaceholder) {
        this.notificationPlaceholder = notificationPlaceholder;
    }

    public static NotificationConfig DEFAULT(){
        NotificationConfig config = new NotificationConfig();
        config.setType(NotifyType.CURRENT);
        config.setIsContentHidden(null);
        config.setNotificationPlaceholder(null);
        return config;
    }
}
