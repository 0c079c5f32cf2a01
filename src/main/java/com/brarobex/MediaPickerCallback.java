package com.brarobex;

import com.brarobex.activity.album.MediaListBase;
import com.brarobex.data.MediaInfo;

import java.util.List;

/**
 * Callbacks a media picker uses to query and change the current selection and to report a finished
 * pick or a chosen folder.
 */
public interface MediaPickerCallback {
    boolean isSelected(MediaInfo mediaInfo);

    void toggleSelection(MediaInfo mediaInfo);

    boolean isMultiSelect();

    void onFinish();

    void onFolderPicked(MediaListBase mediaList, String str);

    List<MediaInfo> getSelectedMedia();
}
