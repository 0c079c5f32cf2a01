/*
 * Full-screen pager over a copied list of media. Each page shows a zoomable image with a select
 * box and an original-image box, both bound to the host's selection and original flag. setPhotos,
 * and optionally setSelectedPhotoId, must be called before the view is created, because
 * onCreateView sets the adapter at once and opens on the page whose photo id matches, or else page
 * 0. Pages are cached by position under soft references; toggling a box updates the host, then
 * refreshChecks re-syncs that page and its two neighbours. The title shows the 1-based page number
 * and the total, updated on page change and on resume.
 */
package com.brarobex.activity.album;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.brarobex.MediaPickerCallback;
import com.brarobex.R;
import com.brarobex.activity.AlbumPhotoActivity;
import com.brarobex.data.MediaInfo;
import com.brarobex.data.Size;
import com.brarobex.util.DensityUtils;
import com.brarobex.util.Util;
import com.brarobex.view.PhotoViewPager;
import com.brarobex.view.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewFragment extends MediaListBase {

    private PhotoViewPager viewPager;
    private List<MediaInfo> photos;
    private int selectedPhotoId = 0;
    /**
     * Position-to-page cache shared by the adapter and refreshChecks; soft references let pages be
     * reclaimed, and instantiateItem then builds them again.
     */
    SparseArray<SoftReference<View>> pageViews = new SparseArray<>();

    /**
     * Linear search by photo id. For example, ids [5, 9, 12] with selectedPhotoId 9 open page 1
     * without animation; an id that matches nothing opens page 0.
     */
    private void showInitialPage() {

        int targetIndex = -1;
        for (int i = 0, length = photos.size(); i < length; i++) {
            MediaInfo photo = photos.get(i);
            if (selectedPhotoId == photo.getPhotoId()) {
                targetIndex = i;
                break;
            }
        }
        viewPager.setAdapter(new PreviewPagerAdapter());
        viewPager.setCurrentItem(targetIndex < 0 ? 0 : targetIndex, false);
    }

    /**
     * Reads the image's pixel size and rotation. Images that Util judges tall start at the scale
     * that fits the screen width, anchored top-left, with center-crop as the minimum; others load
     * centered inside the view. For example, a 540 px wide image on a 1080 px screen starts at
     * scale 2.0.
     */
    private void loadImage(String path, final SubsamplingScaleImageView photoView) {
        if (photoView == null || TextUtils.isEmpty(path)) {
            return;
        }
        Size imageSize = Util.getImageSize(path);

        // 这里没有判断oom (imageSize.getWidth() * imageSize.getHeight() * 4)
        int width = imageSize.getWidth();
        int height = imageSize.getHeight();
        float minScale = (float) DensityUtils.getScreenWidth(getActivity()) / width;
        photoView.setOrientation(Util.readPictureDegree(path));
        if (Util.isShowLargeHeightImage(getActivity(), height, width)) {
            photoView.setImage(ImageSource.uri(Uri.fromFile(new File(path))), new ImageViewState(minScale, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
            photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        } else {
            photoView.setImage(ImageSource.uri(Uri.fromFile(new File(path))));
            photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        }
    }

    private View createPage(final int position) {
        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_album_scroll_item, null);
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) photoView.findViewById(R.id.zoom_image_view);
        final CheckBox originalCheck = (CheckBox) photoView.findViewById(R.id.original_photo);
        final CheckBox selectCheck = (CheckBox) photoView.findViewById(R.id.select_photo);

        File file = new File(photos.get(position).getMediaPath());
        // A missing file shows a size of 0 in the original-image label.
        long fileSize = file.exists() ? file.length() : 0;
        String photoSize = Util.bytes2kb(fileSize);
        originalCheck.setText(String.format(getString(R.string.im_original_image), photoSize));
        originalCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MediaPickerCallback) getActivity()).toggleOriginal();
                // Checking original on an unselected photo also selects it. Unchecking it, or
                // checking it on an already selected photo, only re-syncs the boxes.
                if (originalCheck.isChecked() && !selectCheck.isChecked()) {
                    selectCheck.setChecked(originalCheck.isChecked());
                    ((MediaPickerCallback) getActivity()).toggleSelection(photos.get(position));
                    refreshChecks(position);
                    ((AlbumPhotoActivity) getActivity()).refreshSelectedCount();
                } else {
                    refreshChecks(position);
                }

            }
        });
        selectCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MediaPickerCallback) getActivity()).toggleSelection(photos.get(position));
                refreshChecks(position);
                ((AlbumPhotoActivity) getActivity()).refreshSelectedCount();
            }
        });
        // Initial states are read from the host; the original flag takes no photo, so every page
        // shows the same value.
        originalCheck.setChecked(((MediaPickerCallback) getActivity()).isOriginal());
        selectCheck.setChecked(((MediaPickerCallback) getActivity()).isSelected(photos.get(position)));
        imageView.setMaxScale(15.0f);
        imageView.setZoomEnabled(true);
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        String imagePath = photos.get(position).getMediaPath();
        imageView.setVisibility(View.VISIBLE);
        loadImage(imagePath, imageView);
        return photoView;

    }

    /**
     * For example, page index 2 of 10 photos passes "3/10" into the album_title2 string.
     */
    private void updateTitle() {
        ((AlbumPhotoActivity) getActivity()).setTitleText(getActivity().getString(R.string.album_title2, (viewPager.getCurrentItem() + 1) + "/" + photos.size()));
    }

    private class PreviewPagerAdapter extends PagerAdapter {


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is removed and its soft reference cleared, but the map entry stays, so
            // instantiateItem finds a null view and rebuilds the page.
            View view = pageViews.get(position) == null ? null : pageViews.get(position).get();
            if(view != null) {
                container.removeView(view);
                pageViews.get(position).clear();
            }
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

           // A cached page whose reference still holds is returned as is; otherwise a new page is
           // built, added and cached.
           View view = pageViews.get(position) == null ? null : pageViews.get(position).get();
            if(view == null) {
                view = createPage(position);
                container.addView(view);
                pageViews.put(position, new SoftReference<View>(view));
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages serve as their own keys, since instantiateItem returns the view itself.
            return view == object;
        }

    }

    // 刷新当前页及相邻两页的勾选状态
    private void refreshChecks(int position) {
        // The neighbouring pages are refreshed as well, because they can still be alive in the
        // cache and the original flag shown on them is shared. SparseArray.get returns null for -1
        // or past the end, so edge pages skip the missing side.
        View view = pageViews.get(position) == null ? null : pageViews.get(position).get();
        View viewLast = pageViews.get(position - 1) == null ? null : pageViews.get(position - 1).get();
        View viewNext = pageViews.get(position + 1) == null ? null : pageViews.get(position + 1).get();

        if (view != null) {
            CheckBox originalCheck = (CheckBox) view.findViewById(R.id.original_photo);
            CheckBox selectCheck = (CheckBox) view.findViewById(R.id.select_photo);
            originalCheck.setChecked(((MediaPickerCallback) getActivity()).isOriginal());
            selectCheck.setChecked(((MediaPickerCallback) getActivity()).isSelected(photos.get(position)));
        }
        if (viewLast != null) {
            CheckBox originalCheck = (CheckBox) viewLast.findViewById(R.id.original_photo);
            CheckBox selectCheck = (CheckBox) viewLast.findViewById(R.id.select_photo);
            originalCheck.setChecked(((MediaPickerCallback) getActivity()).isOriginal());
            selectCheck.setChecked(((MediaPickerCallback) getActivity()).isSelected(photos.get(position - 1)));
        }
        if (viewNext != null) {
            CheckBox originalCheck = (CheckBox) viewNext.findViewById(R.id.original_photo);
            CheckBox selectCheck = (CheckBox) viewNext.findViewById(R.id.select_photo);
            originalCheck.setChecked(((MediaPickerCallback) getActivity()).isOriginal());
            selectCheck.setChecked(((MediaPickerCallback) getActivity()).isSelected(photos.get(position + 1)));
        }
    }

    public void setSelectedPhotoId(int selectedPhoto) {

        this.selectedPhotoId = selectedPhoto;
    }

    @Override
    public void onMediaSelected(MediaInfo media) {

    }

    public void setPhotos(List<MediaInfo> photos) {

        // The list is copied, so later changes to the caller's list do not reach the pager; a null
        // argument makes addAll throw.
        this.photos = new ArrayList<>();
        this.photos.addAll(photos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View albumScrollView = inflater.inflate(
                R.layout.fragment_album_scroll, container, false);
        viewPager = (PhotoViewPager) albumScrollView.findViewById(R.id.viewpage);
        showInitialPage();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        return albumScrollView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The title is set on resume as well as on page change, because the grid fragment sets a
        // different title in its own onResume.
        updateTitle();
        super.onResume();
    }
}
