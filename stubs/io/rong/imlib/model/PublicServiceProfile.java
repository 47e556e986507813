/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib.model;

import android.net.Uri;

/** A public service account: id, type, name, portrait, introduction and menu. */
public class PublicServiceProfile {
    private String targetId;
    private Conversation.ConversationType publicServiceType;
    private String name;
    private Uri portraitUri;
    private String introduction;
    private PublicServiceMenu menu;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setPublicServiceType(Conversation.ConversationType publicServiceType) {
        this.publicServiceType = publicServiceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }

    /**
     * The introduction is stored here but this stub gives no getter for it, unlike the SDK's
     * profile, which returns it. The conversation type set above is likewise never read back.
     */
    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public PublicServiceMenu getMenu() {
        return menu;
    }

    public void setMenu(PublicServiceMenu menu) {
        this.menu = menu;
    }
}
