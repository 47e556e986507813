/* Stand-in for the IM SDK's contact-card module (in-process replacement written from this tree's callers). */
package cn.rongcloud.contactcard;

import io.rong.imlib.model.UserInfo;

import java.util.List;

/** The app says who a picked contact is (name, portrait) before the card goes out. */
public interface IContactCardInfoProvider {

    interface IContactCardInfoCallback {
        /** The contact's info (the first entry is used); null when there is none. */
        void getContactCardInfoCallback(List<? extends UserInfo> list);
    }

    void getContactAllInfoProvider(IContactCardInfoCallback contactInfoCallback);

    void getContactAppointedInfoProvider(String userId, String name, String portraitUrl, IContactCardInfoCallback contactInfoCallback);
}
