/*
 * Holds one album's name, cover path, video flag, selection flag and media list. Media are added
 * one at a time, and readers get the live list.
 */
package com.brarobex.manager;

import com.brarobex.data.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the media picker: its name, cover image path and media.
 */
public class YYPhotoAlbum {
    private String name;
    private String bitmap;
    private boolean total;
    private boolean isVideo;
    /**
     * A plain flag, set and read only through setCurrentChoice and isCurrentChoice; nothing here
     * keeps it unique across albums.
     */
    private boolean currentChoice;
    /**
     * Created empty and never replaced, so getPhotoList returns the same list that addPhotoItem
     * fills.
     */
    private List<MediaInfo> photoList = new ArrayList<MediaInfo>();

    public YYPhotoAlbum() {
    }

    public YYPhotoAlbum(String name, String bitmap) {
        // The two-argument form makes a non-video album, with isVideo false.
        this(name, bitmap, false);
    }

    public YYPhotoAlbum(String name, String bitmap, boolean isVideo) {
        this.name = name;
        this.bitmap = bitmap;
        this.isVideo = isVideo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public void setTotal(boolean total) {
        this.total = total;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public List<MediaInfo> getPhotoList() {
        return photoList;
    }

    public void addPhotoItem(MediaInfo photo) {
        photoList.add(photo);
    }

    public boolean isCurrentChoice() {
        return currentChoice;
    }

    public void setCurrentChoice(boolean currentChoice) {
        this.currentChoice = currentChoice;
    }
}
