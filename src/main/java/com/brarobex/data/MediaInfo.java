/*
 * Describes one picked photo or video: an id, a file path, a selection flag, a video flag, a
 * duration and a resolution text. The two-argument constructor makes a photo entry by passing a
 * zero duration, an empty resolution and a false video flag to the full constructor. Each new
 * entry starts unselected.
 */
package com.brarobex.data;

import java.io.Serializable;

public class MediaInfo implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 8682674788506891598L;
    private int photoId;
    private String mediaPath;
    private boolean select;
    private boolean isVideo;
    private long durition;
    private String resolution; //分辨率

    public MediaInfo(int photoId, String mediaPath){
        // Example: new MediaInfo(5, path) gives photoId 5, durition 0, resolution "" and isVideo
        // false.
        this(photoId, mediaPath, 0L, "", false);
    }

    public MediaInfo(int photoId, String mediaPath, long durition, String resolution, boolean isVideo){
        this.photoId = photoId;
        this.mediaPath = mediaPath;
        this.select = false;
        this.isVideo = isVideo;
        this.durition = durition;
        this.resolution = resolution;
    }

    public long getDurition() {
        return durition;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public int getPhotoId(){
        return photoId;
    }

    public String getResolution() {
        return resolution;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setDurition(long durition) {
        this.durition = durition;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setPhotoId(int photoId){
        this.photoId = photoId;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSelect(boolean select){
        this.select = select;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    @Override
    public String toString() {
        // Reports only the id and the selection state; the path, video flag and duration are left
        // out.
        return "PhotoItem [photoID=" + photoId + ", select=" + select + "]";
    }

}
