/*
 * Describes a file attachment that is either local or already at an http address. Several reads
 * fall back to a second field: getFilepath uses path when filepath is empty, getId uses fid when
 * id is null, and getPreview caches the file path when no preview was set. Size and upload state
 * depend on whether the path starts with "http", so which of filepath and path is filled changes
 * what callers see.
 */
package com.brarobex.data;

import android.text.TextUtils;

import com.brarobex.util.Util;

import java.io.Serializable;

public class MemailFile implements Serializable {
    private String id;
    private String fileext;
    private long filesize;
    private String filepath;

    private String name;
    private String preview;
    private int ext;
    private boolean isImg;
    private boolean isOriginal;
    private String url;
    private String key;

    /**
     * Starts as true with every constructor; only setDeletable changes it.
     */
    private boolean deletable = true;

    public MemailFile() {
    }

    /**
     * Each constructor that takes arguments derives ext from the extension string and marks the
     * file as an image; the no-argument one leaves ext at 0 and isImg false.
     */
    public MemailFile(String id, String name, String filepath, long filesize, String fileext){
        this.id = id;
        this.name = name;
        this.filepath = filepath;
        this.filesize = filesize;
        this.fileext = fileext;
        this.ext = Util.getFileExt(fileext);
        this.isImg = true;
    }

    public MemailFile(String id, String name, String filepath, long filesize, String fileext, boolean isOriginal){
        this.id = id;
        this.name = name;
        this.filepath = filepath;
        this.filesize = filesize;
        this.fileext = fileext;
        this.ext = Util.getFileExt(fileext);
        this.isImg = true;
        this.isOriginal = isOriginal;
    }

    public MemailFile(String id, String name, String filepath, long filesize, String fileext, String url){
        this.id = id;
        this.name = name;
        this.filepath = filepath;
        this.filesize = filesize;
        this.fileext = fileext;
        this.ext = Util.getFileExt(fileext);
        this.isImg = true;
        this.url = url;
    }
    public int getExt() {
        return ext;
    }

    public String getFileext() {
        return fileext;
    }

    public String getFilepath() {
        // Example: filepath "" with path "/a.jpg" returns "/a.jpg"; a non-empty filepath wins even
        // when path is set.
        return !TextUtils.isEmpty(filepath) ? filepath : path;
    }

    public long getFilesize() {
        // Remote paths return the stored filesize. Local paths are measured through
        // Util.getFileLongSize on each call, so setFilesize has no effect on them. getFilepath()
        // must not be null here.
        return getFilepath().startsWith("http") ? filesize : Util.getFileLongSize(getFilepath());
    }

    public String getId() {
        // Falls back only on null: an empty id is returned as it is, not replaced by fid.
        return id != null ? id : fid;
    }
    public String getKey(){return key;}
    public int getMoreid() {
        return moreid;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        // The fallback is written into preview, so once the preview has been read, later changes
        // to filepath or path do not change it.
        if(TextUtils.isEmpty(preview)){
            preview = getFilepath();
        }
        return preview;
    }

    public String getRid() {
        return rid;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isImg() {
        return isImg;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public boolean isUploaded(){
        // Checks the filepath field directly, not getFilepath, so a file known only through path
        // does not count as uploaded.
        return !TextUtils.isEmpty(filepath) && filepath.startsWith("http");
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setExt(int ext) {
        this.ext = ext;
    }

    public void setFileext(String fileext) {
        this.fileext = fileext;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsImg(boolean img) {
        isImg = img;
    }

    public void setIsOriginal(boolean isOriginal) {
        this.isOriginal = isOriginal;
    }
    public void setKey(String key){this.key = key;}

    public void setMoreid(int moreid) {
        this.moreid = moreid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;
    private String rid;
    private int moreid;
    private String path;
    private String fid;
}
