/*
 * An immutable holder that ParseUtils fills in. Each value is set once in the constructor and
 * returned unchanged; the description and image address may be null.
 */
package cn.rongcloud.rce.share.model;

/**
 * Preview of a web page: its title, description and picture.
 */
public class Link {
    private final String title;
    private final String description;
    private final String imageUrl;

    public Link(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
