/*
 * Holds a single process-wide OnContactItemClickListener. getInstance creates the one instance
 * lazily, and the listener is null until it is set.
 */
package cn.rongcloud.rce.ui.contact;

public class ContactCardInstance {
    private static volatile ContactCardInstance contactCardInstance;
    private OnContactItemClickListener onContactItemClickListener;

    private ContactCardInstance() {

    }

    public static ContactCardInstance getInstance() {
        if (contactCardInstance == null) {
            synchronized (ContactCardInstance.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (contactCardInstance == null) {
                    contactCardInstance = new ContactCardInstance();
                }
            }
        }
        return contactCardInstance;
    }

    public OnContactItemClickListener getContactCardItemClickListener() {
        return onContactItemClickListener;
    }

    public void setContactCardItemClickListener(OnContactItemClickListener onContactItemClickListener) {
        this.onContactItemClickListener = onContactItemClickListener;
    }
}
