package com.selrilia.dabao.entity;

/**
 * One item of a robot assistant reply list (news or movie): link, title, summary and image.
 */
public class RobotReplyItems {
    private String url;
    private String title;
    private String summary;
    private String image;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
