package com.brarobex.activity.album;

import android.support.v4.app.Fragment;

import com.brarobex.MediaPickerCallback;
import com.brarobex.data.MediaInfo;

/**
 * Base of the media picker's fragments; the host activity is their MediaPickerCallback.
 */
public abstract class MediaListBase extends Fragment {

    public MediaPickerCallback getListener() {
        // Throws ClassCastException if the host activity does not implement MediaPickerCallback.
        // Returns null while the fragment is detached.
        return (MediaPickerCallback) getActivity();
    }

    public abstract void onMediaSelected(MediaInfo media);
}
