/*
 * Shows the device's images, and optionally its videos, as a four-column grid grouped into albums,
 * with a sliding album list for switching between them. onCreateView binds the views. Once
 * read-storage permission is held, or later granted through onRequestPermissionsResult, loadAlbums
 * reads MediaStore through queryAlbums, makes the first album current and builds the grid and list
 * adapters. Selection state lives in the host AlbumPhotoActivity and the MediaListBase listener;
 * grid cells toggle it, then refresh the host count, the preview button and the grid. In
 * single-select mode, set by an intent extra, tapping a cell returns that item and finishes the
 * activity; otherwise tapping opens PhotoPreviewFragment.
 */
package com.brarobex.activity.album;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarobex.BaseApplication;
import com.brarobex.R;
import com.brarobex.adapter.AlbumAdapter;
import com.brarobex.activity.AlbumPhotoActivity;
import com.brarobex.data.MediaInfo;
import com.brarobex.manager.YYPhotoAlbum;
import com.brarobex.util.DensityUtils;
import com.brarobex.util.Util;
import com.brarobex.view.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class AlbumPhotoFragment extends MediaListBase implements
        View.OnClickListener {

    /**
     * Column order matters: queryAlbums reads the cursor by index (0 id, 2 path, 4 bucket id, 5
     * bucket name), so reordering this array breaks those reads.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID,  //0
            MediaStore.Images.Media.DISPLAY_NAME,  //1
            MediaStore.Images.Media.DATA,  //2
            MediaStore.Images.Media.ORIENTATION,  //3
            MediaStore.Images.Media.BUCKET_ID,               //4
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,      //5
            MediaStore.Images.Media.MINI_THUMB_MAGIC,        //6
            MediaStore.Images.Media.SIZE             //7

    };

    private GridView photoGrid;
    private View listBackground;
    private ListView albumListView;
    private View bottomView;
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    private AlbumGridAdapter photoAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * Albums in display order: the all-images album first, then the all-videos album when present,
     * then one per bucket. AlbumSwitchListener indexes this list by album-list position, and
     * albumAdapter is built from the same list.
     */
    private List<YYPhotoAlbum> albums;
    private String placeholder = "";
    private TextView albumButton;
    private TextView previewButton;
    /**
     * The album whose media the grid shows; its current-choice flag is set while it is current and
     * cleared when another album is picked.
     */
    private YYPhotoAlbum currentAlbum;

    public AlbumPhotoFragment() {
        this.albums = new ArrayList();
    }

    private void onMediaRemoved(MediaInfo media) {
    }

    /**
     * Needs the views bound in onCreateView and a host that is an AlbumPhotoActivity. queryAlbums
     * returns at least the all-images album unless it throws, so the first album made current here
     * is that one.
     */
    private void loadAlbums() {

        albums = queryAlbums();
        if (albums == null || albums.size() <= 0) {
            return;
        }
        currentAlbum = albums.get(0);
        currentAlbum.setCurrentChoice(true);

        ((AlbumPhotoActivity) getActivity()).refreshSelectedCount();
        updatePreviewButton();

        albumButton.setText(currentAlbum.getName());
        List<MediaInfo> photos = currentAlbum.getPhotoList();

        // A null photo list becomes an empty one, so the adapter's getCount never dereferences
        // null.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        photoAdapter = new AlbumGridAdapter(getActivity(), photos);
        photoGrid.setAdapter(photoAdapter);

        albumAdapter = new AlbumAdapter(albums, getActivity());
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new AlbumSwitchListener());

        // Single-select mode hides the bottom bar holding the preview button, since a tap in that
        // mode returns immediately.
        if (isSingleSelectMode()) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    //单选模式
    private boolean isSingleSelectMode() {
        // Read from the host intent on every call, including once for every grid cell bound in
        // getView.
        String type = getActivity().getIntent().getStringExtra("EXTRA_TYPE");
        return "TYPE_SINGLE".equals(type);
    }

    /**
     * 查询所有专辑
     */
    private List<YYPhotoAlbum> queryAlbums() {

        // Returns the all-images album, then an all-videos album only when videos are requested
        // and at least one existing video is found, then one album per image bucket. Both cursors
        // are closed in the finally block even when a query or a read throws.
        Cursor cursor = null;
        Cursor videoCursor = null;
        // Expects arguments to have been set on this fragment; a missing key reads as false, so
        // videos are left out.
        boolean isShowVideo = getArguments().getBoolean("IS_SHOWVIDEO");
        try {
            String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
            // Only images with SIZE greater than 0 are queried, most recently modified first; that
            // order decides each album's cover and the order of bucket albums.
            cursor = MediaStore.Images.Media.query(
                    getActivity().getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    MediaStore.Images.Media.SIZE + ">?", new String[]{String.valueOf(0)},
                    sortOrder);

            // 获取系统所有视频
            if (isShowVideo) {
                String[] videoProjection = new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.RESOLUTION,
                        MediaStore.Video.Media.DATE_TAKEN
                };
                // Videos are sorted by date taken, newest first, so the first existing video
                // becomes the cover of the all-videos album.
                videoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            }

            //增加图片全部分类
            YYPhotoAlbum allMediaAlbum = new YYPhotoAlbum();
            allMediaAlbum.setName("所有照片");
            allMediaAlbum.setTotal(true);

            //增加视频全部分类
            YYPhotoAlbum videoMediaAlbum = null;

            //- 按专辑分类
            Map<String, YYPhotoAlbum> albums = new LinkedHashMap<String, YYPhotoAlbum>();

            //遍历所有图片
            while (cursor != null && cursor.moveToNext()) {

                //文件路径
                String filePath = cursor.getString(2);
                //文件id
                String photo_id = cursor.getString(0);
                //专辑id
                String bucket_id = cursor.getString(4);
                //专辑名
                String bucket_name = cursor.getString(5);
                //跳过不存在的文件
                try {
                    // Rows whose file no longer exists are skipped; if the existence check itself
                    // throws, the exception is ignored and the row is kept.
                    File file = new File(filePath);
                    if (!file.exists()) {
                        continue;
                    }
                } catch (Exception e) {
                }
                // This one MediaInfo is added to both the all-images album and its bucket's album.
                MediaInfo photo = new MediaInfo(
                        Integer.valueOf(photo_id),
                        filePath
                );
                allMediaAlbum.addPhotoItem(photo);
                // The first kept image, which is the most recently modified, becomes the
                // all-images cover.
                if (TextUtils.isEmpty(allMediaAlbum.getBitmap())) {
                    allMediaAlbum.setBitmap(photo.getMediaPath());
                }

                //新专辑
                YYPhotoAlbum album = albums.get(bucket_id);
                // A bucket's album is created on its first row, which is also its newest image, so
                // that path becomes its cover. Buckets are kept in a LinkedHashMap in first-seen
                // order, so the bucket holding the newest image comes first.
                if (album == null) {
                    album = new YYPhotoAlbum(bucket_name, filePath);
                    albums.put(bucket_id, album);
                }

                //将该图片归于一个专辑中
                album.addPhotoItem(photo);
            }

            if (isShowVideo) {
                while (videoCursor != null && videoCursor.moveToNext()) {
                    //文件id
                    String textId = videoCursor.getString(1);
                    //路径
                    String videoPath = videoCursor.getString(0);
                    //视频播放时长
                    long videoLength = videoCursor.getLong(2);
                    String resolution = videoCursor.getString(3);

                    try {
                        File file = new File(videoPath);
                        if (!file.exists()) {
                            continue;
                        }
                    } catch (Exception e) {
                    }
                    // The all-videos album is created lazily, so it exists only if at least one
                    // video file passes the existence check, and its cover is that first video.
                    if (videoMediaAlbum == null) {
                        videoMediaAlbum = new YYPhotoAlbum("所有视频", videoPath, true);
                    }
                    // Videos carry duration and resolution and are flagged as video, which makes
                    // the grid hide their selection box and show the video icon.
                    videoMediaAlbum.addPhotoItem(new MediaInfo(Util.safeParseInt(textId), videoPath, videoLength, resolution, true));
                }
            }

            // The order built here is the order of the album list and the positions that
            // AlbumSwitchListener indexes.
            List<YYPhotoAlbum> ret = new ArrayList<YYPhotoAlbum>();
            ret.add(allMediaAlbum);
            if (videoMediaAlbum != null) {
                ret.add(videoMediaAlbum);
            }
            ret.addAll(albums.values());
            return ret;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (videoCursor != null) {
                videoCursor.close();
            }
        }
    }

    /**
     * Slides the album list up from one full own height below into place over 400 ms. The
     * translate animation is built once and reused, while the wrapping set is new on each call.
     */
    private AnimationSet createShowAnimation() {

        AnimationSet animationSet = new AnimationSet(true);
        if (slideInAnimation == null) {
            slideInAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 1.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F);
            slideInAnimation.setDuration(400L);
        }

        animationSet.addAnimation(slideInAnimation);
        return animationSet;
    }

    /**
     * Mirror of createShowAnimation: slides the list from its place down by one full own height
     * over 400 ms, reusing one cached translate animation.
     */
    private AnimationSet createHideAnimation() {

        AnimationSet animationSet = new AnimationSet(true);
        if (slideOutAnimation == null) {
            slideOutAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 1.0F);
            slideOutAnimation.setDuration(400L);
        }

        animationSet.addAnimation(slideOutAnimation);
        return animationSet;
    }

    /**
     * Blocks focus for the grid's children while the album list overlays them; hideAlbumList
     * restores it.
     */
    private void showAlbumList() {

        photoGrid.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
        albumListView.startAnimation(createShowAnimation());
        listBackground.setVisibility(View.VISIBLE);
        albumListView.setVisibility(View.VISIBLE);
    }

    private void hideAlbumList() {

        photoGrid.setDescendantFocusability(GridView.FOCUS_AFTER_DESCENDANTS);
        albumListView.startAnimation(createHideAnimation());
        listBackground.setVisibility(View.GONE);
        albumListView.setVisibility(View.GONE);
    }

    /**
     * The clicked position indexes albums directly, which holds because albumAdapter shows that
     * same list. The host is told whether the new album holds videos before its count is refreshed
     * and the preview button updated. A new grid adapter is set instead of refilling the old one.
     */
    private class AlbumSwitchListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideAlbumList();

            // The old album's flag is cleared before the new one is set, so after
            // notifyDataSetChanged the album list marks only one album.
            currentAlbum.setCurrentChoice(false);
            currentAlbum = albums.get(position);
            currentAlbum.setCurrentChoice(true);
            ((AlbumPhotoActivity) getActivity()).setVideoAlbum(currentAlbum.isVideo());
            ((AlbumPhotoActivity) getActivity()).refreshSelectedCount();
            updatePreviewButton();

            albumButton.setText(currentAlbum.getName());
            List<MediaInfo> photos = currentAlbum.getPhotoList();
            photoAdapter = new AlbumGridAdapter(getActivity(), photos);
            photoGrid.setAdapter(photoAdapter);
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enables preview only when at least one item is selected and the current album is not a video
     * album. For example, 3 selected items in an image album show the formatted label with "3",
     * while the same 3 in the all-videos album show the plain, disabled label. Needs currentAlbum
     * to be non-null.
     */
    private void updatePreviewButton() {

        int count = ((AlbumPhotoActivity) getActivity()).getSelectedList().size();
        if (((AlbumPhotoActivity) getActivity()).getSelectedList().size() > 0 && !currentAlbum.isVideo()) {
            previewButton.setText(String.format(getString(R.string.im_preview_size), String.valueOf(count)));
            previewButton.setEnabled(true);
        } else {
            previewButton.setText(R.string.im_preview);
            previewButton.setEnabled(false);
        }
    }

    public void toggleAlbumList() {

        if (albumListView.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            showAlbumList();
        }
    }

    /**
     * Redraws the grid so highlights and checkboxes follow a selection change made elsewhere;
     * before albums load there is no adapter, so it does nothing.
     */
    @Override
    public void onMediaSelected(MediaInfo media) {

        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Tapping the backdrop closes the list, the album button toggles it, and the preview
        // button opens PhotoPreviewFragment over all selected media.
        if (v.getId() == R.id.album_list_background) {
            hideAlbumList();
        } else if (v.getId() == R.id.album_btn) {
            toggleAlbumList();
        } else if (v.getId() == R.id.album_preview_btn) {
            PhotoPreviewFragment albumPhotoScrollFragment = new PhotoPreviewFragment();
            albumPhotoScrollFragment.setPhotos(getListener().getSelectedMedia());
            // An id of -1 is expected to match no item, so showInitialPage falls back to page 0.
            albumPhotoScrollFragment.setSelectedPhotoId(-1);
            getListener().onFolderPicked(albumPhotoScrollFragment, albumPhotoScrollFragment.getClass().getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View albumPhotoView = inflater
                .inflate(R.layout.fragment_album_photo, container, false);

        photoGrid = (GridView) albumPhotoView
                .findViewById(R.id.album_photo_gridview);
        listBackground = albumPhotoView.findViewById(R.id.album_list_background);
        albumListView = (ListView) albumPhotoView.findViewById(R.id.album_list_view);
        bottomView = albumPhotoView.findViewById(R.id.album_photo_bottom_view);

        albumButton = (TextView) albumPhotoView.findViewById(R.id.album_btn);
        previewButton = (TextView) albumPhotoView.findViewById(R.id.album_preview_btn);

        listBackground.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);


        // On API 23 and above, albums load only with read-storage permission; otherwise a settings
        // dialog is shown or a request with code 1011 is made. Below 23, storage permission is
        // granted at install, so loading starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            int check = ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (check != PackageManager.PERMISSION_GRANTED) {
                // The rationale check is true after an earlier denial, and in that case the user
                // is sent to a settings dialog instead of a new prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionUtil.showSettingDialog((AlbumPhotoActivity) getActivity(), "读数据");
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1011);
                }
            } else {
                loadAlbums();
            }
        } else {
            loadAlbums();
        }

        return albumPhotoView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1011 matches the request made in onCreateView. A grant loads the albums; anything
        // else, including an empty result from a cancelled request, shows the settings dialog.
        switch (requestCode) {
            case 1011:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAlbums();
                } else {
                    PermissionUtil.showSettingDialog((AlbumPhotoActivity) getActivity(), "读取数据");
                }
                break;
        }
    }

    /**
     * Grid adapter over one album's media list, held by reference, with the position used as the
     * item id. Binding depends on the mode: single-select binds tap-to-return, while multi-select
     * binds preview, the selection box and selection state from the listener.
     */
    class AlbumGridAdapter extends BaseAdapter {
        private List<MediaInfo> photos;  //将要展示的照片列表
        private Context ctx;

        public AlbumGridAdapter(Context ctx, List<MediaInfo> photos) {

            this.ctx = ctx;
            this.photos = photos;
        }

        public MediaInfo getPhoto(int position) {

            return photos.get(position);
        }

        @Override
        public int getCount() {

            return photos.size();
        }

        @Override
        public Object getItem(int position) {

            return getPhoto(position);
        }

        /**
         * 获得数据项的id
         */
        @Override
        public long getItemId(int position) {

            return position;
        }


        /**
         * 获得每一个数据项的视图
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View item;
            GridViewHolder holder;
            boolean isReused = false;

            if (convertView == null) {
                item = new RelativeLayout(ctx);
                int screenWidth = DensityUtils.getScreenWidth(getActivity());
                int marginTotal = (getResources().getDimensionPixelSize(R.dimen.album_photo_spacing)) * 5;
                // New cells are square: the screen width minus five spacings (gaps around four
                // columns), divided by four. For example, a 1080 px screen with 8 px spacing gives
                // (1080 − 40) / 4 = 260 px.
                int width = (screenWidth - marginTotal) / 4;
                item.setLayoutParams(new AbsListView.LayoutParams(width, width));
                LayoutInflater.from(ctx).inflate(R.layout.view_album_grid_item, (ViewGroup) item);

                //实例化一个ViewHolder
                holder = new GridViewHolder();
                holder.photoView = (ImageView) item
                        .findViewById(R.id.album_griditem_photo);
                holder.backgroundView = item
                        .findViewById(R.id.album_griditem_background);
                holder.selectView = item
                        .findViewById(R.id.album_griditem_select);
                holder.checkBox = (CheckBox) item.findViewById(R.id.album_griditem_checkbox);
                holder.videoIcon = item.findViewById(R.id.album_video_icon);
                holder.gifIcon = item.findViewById(R.id.album_gif_icon);

                // The holder is stored under a resource-id tag, so a recycled view finds it again
                // in the else branch.
                item.setTag(R.string.viewholder, holder);
            } else {
                item = convertView;
                holder = (GridViewHolder) item.getTag(R.string.viewholder);
                isReused = true;
            }

            // Click listeners read holder.position when they fire, so a recycled cell acts on the
            // item it now shows.
            holder.position = position;
            if (isSingleSelectMode()) {
                bindSinglePhoto(holder, position);
            } else {
                bindMultiPhoto(holder, position, isReused);
            }
            return item;
        }

        /**
         * 单选模式,点击后直接返回结果
         */
        private void bindSinglePhoto(final GridViewHolder holder, final int position) {
            x.image().bind(holder.photoView, photos.get(position).getMediaPath());

            //隐藏多选框
            holder.selectView.setVisibility(View.GONE);

            //点击直接返回
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getActivity().getIntent();
                    // The picked MediaInfo is put on the activity's own incoming intent, which
                    // becomes the result data, and the activity then finishes.
                    intent.putExtra("ALBUM_PHOTO", photos.get(holder.position));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }


        /**
         * 多选模式
         */
        private void bindMultiPhoto(final GridViewHolder holder, final int position, boolean reused) {
            // The scale type and transparent background are set on every bind, because cells are
            // recycled across items.
            holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.photoView.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            x.image().bind(holder.photoView, photos.get(position).getMediaPath());

            // Videos hide the selection box and show the video icon; GIFs keep the box and show
            // the gif icon; other images show only the box.
            if (photos.get(position).isVideo()) {
                holder.selectView.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.gifIcon.setVisibility(View.GONE);
            } else if (Util.isGif(photos.get(position).getMediaPath())) {
                holder.selectView.setVisibility(View.VISIBLE);
                holder.videoIcon.setVisibility(View.GONE);
                holder.gifIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.VISIBLE);
                holder.videoIcon.setVisibility(View.GONE);
                holder.gifIcon.setVisibility(View.GONE);
            }

            holder.photoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a non-video opens the preview over a copy of the whole current
                    // album, starting at this cell's photo id; tapping a video calls
                    // onMediaRemoved.
                    if (photos != null && !photos.get(position).isVideo()) {
                        PhotoPreviewFragment albumPhotoScrollFragment = new PhotoPreviewFragment();
                        List<MediaInfo> albumPhotos = new ArrayList<>();
                        albumPhotos.addAll(currentAlbum.getPhotoList());
                        albumPhotoScrollFragment.setPhotos(albumPhotos);
                        albumPhotoScrollFragment.setSelectedPhotoId(albumPhotos.get(holder.position).getPhotoId());
                        if (getListener() != null) {
                            getListener().onFolderPicked(albumPhotoScrollFragment, albumPhotoScrollFragment.getClass().getSimpleName());
                        }
                    } else if (photos != null) {
                        onMediaRemoved(photos.get(position));
                    }
                }
            });

            //响应gridview每个数据项中选择框的点击事件
            holder.selectView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The selection is toggled through the listener, then the host count, the
                    // preview button and the whole grid are refreshed so the highlight and
                    // checkbox follow.
                    int position = holder.position;
                    MediaInfo photo = photos.get(position);
                    getListener().toggleSelection(photo);
                    ((AlbumPhotoActivity) getActivity()).refreshSelectedCount();
                    updatePreviewButton();
                    photoAdapter.notifyDataSetChanged();
                }
            });

            // The highlight and the checkbox both mirror the listener's selection; with no
            // listener, both show the item as unselected.
            if (getListener() != null && getListener().isSelected(photos.get(position))) {
                holder.backgroundView.setVisibility(View.VISIBLE);
            } else {
                holder.backgroundView.setVisibility(View.INVISIBLE);
            }

            holder.checkBox.setChecked(getListener() != null && getListener().isSelected(photos.get(position)));
        }

        /**
         * Per-cell view cache; position is rewritten on every bind.
         */
        class GridViewHolder {
            int position;
            ImageView photoView;
            View backgroundView;
            View selectView;
            CheckBox checkBox;
            View videoIcon;
            View gifIcon;
        }
    }

    /**
     * Resets the host title each time this fragment resumes, for example on return from the
     * preview, which sets a title of its own.
     */
    @Override
    public void onResume() {

        ((AlbumPhotoActivity)getActivity()).setTitleText(getString(R.string.album_title));
        super.onResume();
    }
}
