package com.renrafen.pushlib;

/**
 * One stored exit push: what the exit dialog shows and where its button leads.
 */
public class ExitPushDialogInfo {
    private String id;
    private String mid;
    private String title;
    private String link;
    private String description;
    private String image;
    private String todo;
    private String icon;
    private String start;
    private String end;

    public String getId() {
        return id;
    }

    public String getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getTodo() {
        return todo;
    }

    public String getIcon() {
        return icon;
    }

    public ExitPushDialogInfo setId_2(String id) {
        this.id = id;
        return this;
    }

    public ExitPushDialogInfo setMid_2(String mid) {
        this.mid = mid;
        return this;
    }

    public ExitPushDialogInfo setTitle_2(String title) {
        this.title = title;
        return this;
    }

    public ExitPushDialogInfo setLink_2(String link) {
        this.link = link;
        return this;
    }

    public ExitPushDialogInfo setDescription_2(String description) {
        this.description = description;
        return this;
    }

    public ExitPushDialogInfo setImage_2(String image) {
        this.image = image;
        return this;
    }

    public ExitPushDialogInfo setTodo_2(String todo) {
        this.todo = todo;
        return this;
    }

    public ExitPushDialogInfo setIcon_2(String icon) {
        this.icon = icon;
        return this;
    }

    public ExitPushDialogInfo setStart_2(String start) {
        this.start = start;
        return this;
    }

    public ExitPushDialogInfo setEnd_2(String end) {
        this.end = end;
        return this;
    }
}
