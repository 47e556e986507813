/* Stand-in for the IM SDK's contact-card module (in-process replacement written from this tree's callers). */
package cn.rongcloud.contactcard;

import android.view.View;

import cn.rongcloud.contactcard.message.ContactMessage;

public interface IContactCardClickListener {
    void onContactCardClick(View view, ContactMessage content);
}
