/*
 * Serializable holder for the text and settings of a share prompt: a title, sub content, a list of
 * content lines, a button label with an int action code, the title, description and URL to share,
 * and two int fields, show_activity and from. It does no checking, and every accessor reads or
 * writes its field unchanged.
 */
package com.brarobex.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareInfo implements Serializable {

    private String title;
    private String sub_content;
    private String button_title;
    /**
     * Int code with no meaning given here; callers decide what each number selects.
     */
    private int button_action;
    private String share_title;
    private String share_description;
    private String share_url;
    /**
     * Int flag stored as given; no value is interpreted by this class.
     */
    private int show_activity;

    public int getShow_activity() {
        return show_activity;
    }

    public void setShow_activity(int show_activity) {
        this.show_activity = show_activity;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Declared after its own accessors; field order has no effect on how the class behaves.
     */
    private int from;
    private ArrayList<String> content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_content() {
        return sub_content;
    }

    public void setSub_content(String sub_content) {
        this.sub_content = sub_content;
    }

    public String getButton_title() {
        return button_title;
    }

    public void setButton_title(String button_title) {
        this.button_title = button_title;
    }

    public int getButton_action() {
        return button_action;
    }

    public void setButton_action(int button_action) {
        this.button_action = button_action;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_description() {
        return share_description;
    }

    public void setShare_description(String share_description) {
        this.share_description = share_description;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public ArrayList<String> getContent() {
        return content;
    }

    /**
     * Stores the list reference as passed, so later changes to that list show through getContent.
     */
    public void setContent(ArrayList<String> content) {
        this.content = content;
    }
}
