/*
 * A plain holder for one exit push. Every field is a String and none is checked or defaulted, so
 * unset fields stay null. Setters return this so calls chain, for example new
 * ExitPushDialogInfo().setId(a).setTitle(b). The field names match the exit_push columns in
 * PushSQLiteOpenHelper, except that start and end map to start_time and end_time. start and end
 * can be set, but this class has no getters for them.
 */
package com.renrafen.pushlib;

/**
 * One stored exit push: what the exit dialog shows and where its button leads.
 */
public class ExitPushDialogInfo {
    /**
     * Held as text, although the exit_push id column is an INTEGER.
     */
    private String id;
    private String mid;
    private String title;
    private String link;
    private String description;
    private String image;
    private String todo;
    private String icon;
    /**
     * Paired with end as the push's show window; both have setters only.
     */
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

    public ExitPushDialogInfo setId(String id) {
        this.id = id;
        return this;
    }

    public ExitPushDialogInfo setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public ExitPushDialogInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public ExitPushDialogInfo setLink(String link) {
        this.link = link;
        return this;
    }

    public ExitPushDialogInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public ExitPushDialogInfo setImage(String image) {
        this.image = image;
        return this;
    }

    public ExitPushDialogInfo setTodo(String todo) {
        this.todo = todo;
        return this;
    }

    public ExitPushDialogInfo setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public ExitPushDialogInfo setStart(String start) {
        this.start = start;
        return this;
    }

    public ExitPushDialogInfo setEnd(String end) {
        this.end = end;
        return this;
    }
}
