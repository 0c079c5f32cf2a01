package com.brarobex;

import com.brarobex.activity.album.MediaListBase;
import com.brarobex.data.MediaInfo;

import java.util.List;

/**
 * Callbacks a media picker uses to query and change the current selection and the original-image
 * choice, and to report a chosen folder.
 */
public interface MediaPickerCallback {
    boolean isSelected(MediaInfo mediaInfo);

    void toggleSelection(MediaInfo mediaInfo);

    boolean isOriginal();

    void toggleOriginal();

    void onFolderPicked(MediaListBase mediaList, String tag);

    List<MediaInfo> getSelectedMedia();
}
