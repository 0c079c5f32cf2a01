/*
 * Runs the album picker: onCreate reads the selection cap and any earlier picks from the intent,
 * then mounts AlbumPhotoFragment. The fragments read, test and toggle the shared selectedList
 * through the MediaPickerCallback methods. Media are matched by path, so a carried-over MediaInfo
 * counts as selected even when it is a different object. Picking a folder swaps the fragment with
 * a back-stack entry; 完成 returns the whole list as ALBUM_PHOTOS with RESULT_OK.
 */
package com.brarobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brarobex.MediaPickerCallback;
import com.brarobex.R;
import com.brarobex.activity.album.AlbumPhotoFragment;
import com.brarobex.activity.album.MediaListBase;
import com.brarobex.data.MediaInfo;
import com.brarobex.util.ToastUtil;
import com.brarobex.view.FastClickListener;
import com.brarobex.view.NavBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图: hosts AlbumPhotoFragment and the preview, keeps the selection, and returns it as
 * ALBUM_PHOTOS (single-pick mode, EXTRA_TYPE "TYPE_SINGLE", is returned by the fragment itself
 * as ALBUM_PHOTO).
 */
public class AlbumPhotoActivity extends BaseActivity implements MediaPickerCallback {

    private NavBar navBar;
    private AlbumPhotoFragment albumFragment;
    /**
     * Owned here and handed out live by getSelectedList and getSelectedMedia, so every caller sees
     * later changes.
     */
    private ArrayList<MediaInfo> selectedList = new ArrayList<MediaInfo>();
    private int maxSelectNum;
    private boolean videoAlbum;
    /** 原图: the preview's "original" box shows it and flips it through toggleOriginal() */
    private boolean original;

    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv://完成
                    Intent intent = new Intent();
                    // The ArrayList goes in as a Serializable extra, the same form onCreate reads
                    // EXTRA_SELECTED_ALBUM_LIST back from.
                    intent.putExtra("ALBUM_PHOTOS", selectedList);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_album_photo);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);
        maxSelectNum = getIntent().getIntExtra("EXTRA_MAX_IMAGE_SELECT_NUM", 3);
        ArrayList<MediaInfo> selected = (ArrayList<MediaInfo>) getIntent().getSerializableExtra("EXTRA_SELECTED_ALBUM_LIST");
        if (selected != null) {
            selectedList.addAll(selected);
        }
        albumFragment = new AlbumPhotoFragment();
        Bundle args = new Bundle();
        // Only the video flag goes to the fragment; the cap and the selection stay here and reach
        // it through the callback.
        args.putBoolean("IS_SHOWVIDEO", getIntent().getBooleanExtra("IS_SHOWVIDEO", false));
        albumFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.album_container, albumFragment).commit();
        // Runs after the preselection is copied, so it counts those items: 2 carried over with a
        // cap of 3 shows 完成(2/3).
        refreshSelectedCount();
    }

    public void setTitleText(String title) {
        navBar.setTitle(title);
    }

    public void setVideoAlbum(boolean videoAlbum) {
        this.videoAlbum = videoAlbum;
    }

    public List<MediaInfo> getSelectedList() {
        return selectedList;
    }

    /** 完成(n/max); hidden in single-pick mode and while a video album shows */
    public void refreshSelectedCount() {
        boolean single = "TYPE_SINGLE".equals(getIntent().getStringExtra("EXTRA_TYPE"));
        navBar.setRightText(single || videoAlbum ? "" : "完成(" + selectedList.size() + "/" + maxSelectNum + ")");
    }

    /**
     * Returns the first index whose media path equals the given one, or -1 when none does.
     */
    private int indexOf(MediaInfo mediaInfo) {
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).getMediaPath().equals(mediaInfo.getMediaPath())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isSelected(MediaInfo mediaInfo) {
        return indexOf(mediaInfo) >= 0;
    }

    @Override
    public void toggleSelection(MediaInfo mediaInfo) {
        // Removal is always allowed, but adding stops at the cap: with a cap of 3 and 3 picked, a
        // fourth tap only shows 最多只能选择3张图片. The nav bar label is not touched here;
        // refreshSelectedCount updates it.
        int index = indexOf(mediaInfo);
        if (index >= 0) {
            selectedList.remove(index);
        } else if (selectedList.size() >= maxSelectNum) {
            ToastUtil.showShortToast(this, "最多只能选择" + maxSelectNum + "张图片");
        } else {
            selectedList.add(mediaInfo);
        }
    }

    @Override
    public boolean isOriginal() {
        return original;
    }

    @Override
    public void toggleOriginal() {
        original = !original;
    }

    @Override
    public void onFolderPicked(MediaListBase mediaList, String tag) {
        // Because of replace plus addToBackStack(tag), Back first pops back to the previous
        // fragment before it can finish the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.album_container, mediaList, tag)
                .addToBackStack(tag).commit();
    }

    @Override
    public List<MediaInfo> getSelectedMedia() {
        return selectedList;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment asks through ActivityCompat, so the result arrives here first.
        if (requestCode == 1011 && albumFragment != null) {
            albumFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
