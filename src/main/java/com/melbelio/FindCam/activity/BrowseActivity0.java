/*
 * Shows the media files found directly in the app's root directory as a thumbnail grid: photos or
 * videos depending on the "Mode" extra, or .jpg, .mp4 and .avi together when the static browseMode
 * flag is false. loadMedia fills the shared static list FileEntry.allEntries and sortMedia orders
 * it. The inner adapter and every click handler then read that same list by position, so the list
 * and the grid have to be rebuilt together. A long press enters a selection mode in which each
 * entry's checked flag drives the delete, select-all and share buttons, and deleting reloads and
 * resorts the list. When browseMode is false, a tap returns the chosen path to the caller instead
 * of opening the file.
 */
package com.melbelio.FindCam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.stream.FileEntry;
import com.melbelio.FindCam.stream.MediaUtils;
import com.melbelio.qiaozhi2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BrowseActivity0 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance: true means browse with preview and selection,
     * false means pick one file and return its path. It also changes which extensions loadMedia
     * accepts.
     */
    public static boolean browseMode = true;
    UfcApp                app;
    /**
     * Set by a long press and cleared by cancel, back, delete or a restart; the adapter draws the
     * check overlays only while it is true.
     */
    boolean               selectionMode = false;
    /**
     * Tracks the select-all toggle so the same button alternates between checking and unchecking
     * every entry.
     */
    boolean               allSelected   = false;
    Button deleteButton;
    Button cancelButton;
    private Button selectAllButton;
    private Button shareButton = null;
    private TextView      titleView;
    /**
     * A reused buffer returned by both getSelectedPaths and getFirstSelectedPath; each call clears
     * it, so a returned list is valid only until the next call.
     */
    private ArrayList<String> selectedPaths;
    private GridView      gridView;
    private MediaGridAdapter adapter;
    /**
     * Holds photoType or videoType, chosen in onCreate; loadMedia compares it with equals, so it
     * must be set before loadMedia runs.
     */
    String                mediaType;
    private String rootDir;
    private final String photoType = "jpg";
    private final String videoType = "video";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_browse0);

        app = (UfcApp) getApplication();

        bindViews();

        // Any mode other than "Video" (case ignored), including a missing extra, falls back to
        // photos.
        String mode = getIntent().getStringExtra("Mode");
        if (mode != null && mode.equalsIgnoreCase("Video")) {
            mediaType = videoType;
            titleView.setText("视频");
        } else {
            mediaType = photoType;
            titleView.setText("图库");
        }

        // The adapter uses the application context only to obtain a layout inflater.
        adapter = new MediaGridAdapter(app);
        rootDir = UfcApp.rootDir;

        // Order matters: loadMedia clears and refills the shared list, sortMedia then reorders it,
        // and only afterwards is the adapter attached, so the first layout already sees the final
        // order.
        this.loadMedia(new File(rootDir));
        sortMedia();
        gridView.setAdapter(adapter);
    }

    /**
     * Sorts FileEntry.allEntries in place by lowercased file name with the extension text removed,
     * in descending order because name2 is compared to name1. For example, "IMG_2.jpg" and
     * "img_10.JPG" become "img_2" and "img_10"; "img_2" is greater character by character, so it
     * comes first. The removal uses replace, so these extension strings are also dropped wherever
     * else they appear in a name.
     */
    void sortMedia() {
        if (FileEntry.allEntries.isEmpty()) {
            return;
        }
        // 对比文件名时尝试忽略大小写
        Collections.sort(FileEntry.allEntries, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareEntries((FileEntry) o1, (FileEntry) o2);
            }

            public int compareEntries(FileEntry entry1, FileEntry entry2) {
                String name1 = entry1.fileName.toLowerCase();
                name1 = name1.replace(".jpg", "").replace(".mp4", "").replace(".avi", "");
                String name2 = entry2.fileName.toLowerCase();
                name2 = name2.replace(".jpg", "").replace(".mp4", "");
                name2 = name2.replace(".avi", "");
                return name2.compareTo(name1);
            }
        });
    }

    /**
     * Looks up every view the activity uses and routes the button clicks to onClick; onCreate
     * calls it before setting the title text, which needs titleView.
     */
    void bindViews() {
        titleView = (TextView) this.findViewById(R.id.TvTitle);

        this.findViewById(R.id.BtnBack).setOnClickListener(this);
        cancelButton = (Button) this.findViewById(R.id.BtnCancel);
        cancelButton.setOnClickListener(this);
        deleteButton = (Button) this.findViewById(R.id.BtnDelete);
        deleteButton.setOnClickListener(this);
        selectAllButton = (Button) this.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.GridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes the shared list, so the list must not change between
                // layout and click.
                FileEntry entry = FileEntry.allEntries.get(position);
                if (browseMode) {
                    // A tap toggles the entry's check. In photo mode, sharing is offered only
                    // while exactly one entry is checked, so checking a second entry hides the
                    // share button again.
                    if (selectionMode) { // 选择模式
                        entry.checked = !entry.checked;
                        adapter.notifyDataSetChanged();
                        if (mediaType.equals(photoType)){
                            if (getSelectedCount() == 1){
                                shareButton.setVisibility(View.VISIBLE);
                            }else {
                                shareButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        // Outside selection mode a tap opens the file; the position is passed
                        // along so the photo preview can find the entry in the same shared list.
                        openMedia(entry.path, position);
                    }
                } else {
                    // Picker mode returns the absolute path to the caller with result code 10 and
                    // closes.
                    Intent intent = new Intent();
                    intent.putExtra("path", entry.path);
                    setResult(10, intent);
                    finish();
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press enters selection mode and checks the pressed item. In photo mode
                // the share button is shown when it is the only one checked.
                FileEntry entry = FileEntry.allEntries.get(position);
                entry.checked = true;
                selectionMode = true;
                cancelButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);

                if (mediaType.equals(photoType) && getSelectedCount() == 1){
                    shareButton.setVisibility(View.VISIBLE);
                }else {
                    shareButton.setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }


    void openMedia(String filePath, int pos) {
        int index = filePath.lastIndexOf('.');
        String ext = filePath.substring(index, filePath.length());

        if (".jpg".equalsIgnoreCase(ext)) {
            Intent intent = new Intent(this, PhotoPreviewActivity0.class);
            intent.putExtra("position", pos);
            startActivity(intent);
        } else if (".mp4".equalsIgnoreCase(ext) || ".avi".equalsIgnoreCase(ext)) {
            Intent intent = new Intent(this, PlayerActivity0.class);
            intent.putExtra("url", "file://" + filePath);
            startActivity(intent);
        }
    }

    /**
     * Returns the extension with its leading dot and its case kept, so "a.b.JPG" gives ".JPG" and
     * callers compare with equalsIgnoreCase. A name with no dot gives the empty string.
     */
    public String getExtension(File file) {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        // 没有扩展名的文件
        if (index < 0) {
            return "";
        }
        String ext = name.substring(index, name.length());
        return ext;
    }

    /**
     * Rebuilds the shared list from the regular files directly inside folder, not from its
     * subfolders. When browseMode is false it takes .jpg, .mp4 and .avi together; otherwise it
     * takes only the extensions that belong to mediaType. The list is cleared first, so when
     * listFiles returns null for an unreadable folder, the list is left empty.
     */
    public void loadMedia(File folder) {
        FileEntry.allEntries.clear();

        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                String ext = this.getExtension(file);
                if (!BrowseActivity0.browseMode) { // 显示图片和视频
                    if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".avi")) {
                        long size = file.length();
                        String formatSize;
                        // Sizes under 1 MiB are shown in KB and larger ones in MB, both with one
                        // decimal; for example, 1536 bytes gives "1.5KB" and 3145728 gives
                        // "3.0MB".
                        if (size < (1024 * 1024)) {
                            formatSize = String.format("%.1fKB", (float) size / 1024.0f);
                        } else {
                            formatSize = String.format("%.1fMB", (float) size / (1024.0f * 1024.0f));
                        }
                        FileEntry entry = new FileEntry();
                        entry.fileName = file.getName();
                        entry.sizeText = formatSize;
                        entry.path = file.getAbsolutePath();
                        // Only .jpg counts as a photo. Entries marked as video get a play icon in
                        // the grid and also have their .thm thumbnail removed on deletion.
                        if (ext.equalsIgnoreCase(".jpg")) {
                            entry.isVideo = false;
                        } else {
                            entry.isVideo = true;
                        }
                        FileEntry.allEntries.add(entry);
                    }
                } else if (mediaType.equals(photoType)) {
                    if (ext.equalsIgnoreCase(".jpg")) {
                        long size = file.length();
                        String formatSize;
                        if (size < (1024 * 1024)) {
                            formatSize = String.format("%.1fKB", (float) size / 1024.0f);
                        } else {
                            formatSize = String.format("%.1fMB", (float) size / (1024.0f * 1024.0f));
                        }
                        FileEntry entry = new FileEntry();
                        entry.fileName = file.getName();
                        entry.sizeText = formatSize;
                        entry.path = file.getAbsolutePath();
                        entry.isVideo = false;
                        FileEntry.allEntries.add(entry);
                    }
                } else if (mediaType.equals(videoType)) {
                    if (ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".avi")) {
                        long size = file.length();
                        String formatSize;
                        if (size < (1024 * 1024)) {
                            formatSize = String.format("%.1fKB", (float) size / 1024.0f);
                        } else {
                            formatSize = String.format("%.1fMB", (float) size / (1024.0f * 1024.0f));
                        }
                        FileEntry entry = new FileEntry();
                        entry.fileName = file.getName();
                        entry.sizeText = formatSize;
                        entry.path = file.getAbsolutePath();
                        entry.isVideo = true;
                        FileEntry.allEntries.add(entry);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BtnBack:
                // Back leaves selection mode first and closes the activity only when nothing is
                // being selected.
                if (selectionMode) {
                    exitSelectionMode();
                } else {
                    finish();
                }
                break;

            case R.id.BtnCancel:
                exitSelectionMode();
                break;

            case R.id.BtnDelete:
                if (selectionMode) {
                    // The paths are collected here only to reject an empty selection; the deletion
                    // itself walks the checked flags again.
                    ArrayList<String> selectedPaths = getSelectedPaths();
                    if (selectedPaths.size()==0){
                        Toast.makeText(this,"请选择文件",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new AlertDialog.Builder(this).setMessage("确定删除？")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Deletes every checked file that still exists. For a
                                        // video, the last three characters of the path are
                                        // replaced by "thm", so "/x/a.mp4" becomes "/x/a.thm", the
                                        // same thumbnail file the adapter displays.
                                        for (int i = 0; i < FileEntry.allEntries.size(); i++) {
                                            FileEntry entry = FileEntry.allEntries.get(i);
                                            if (entry.checked) {
                                                File file = new File(entry.path);
                                                if (file.exists()) {
                                                    file.delete();
								/*
								 * 删除文件时如果是视频文件,则同时删除对应的缩略文件
								 */
                                                    if (entry.isVideo) {
                                                        String filepath = entry.path.substring(0, entry.path.length() - 3);
                                                        filepath += "thm";
                                                        file = new File(filepath);
                                                        if (file.exists()) {
                                                            file.delete();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                    // The list is rebuilt from disk and resorted, which drops
                                    // every check because the entries are new objects; after that,
                                    // selection mode ends and the action buttons are hidden again.
                                    loadMedia(new File(rootDir));
                                    sortMedia();

                                    selectionMode = false;
                                    allSelected = false;
                                    selectAllButton.setText("全选");
                                    deleteButton.setVisibility(View.INVISIBLE);
                                    cancelButton.setVisibility(View.INVISIBLE);
                                    selectAllButton.setVisibility(View.INVISIBLE);
                                    shareButton.setVisibility(View.INVISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
                break;

            case R.id.btn_select_all:
                if (selectionMode) {
                    if (allSelected) {
                        allSelected = false;
                        for (FileEntry entry : FileEntry.allEntries) {
                            entry.checked = false;
                        }
                        selectAllButton.setText("全选");
                        adapter.notifyDataSetChanged();
                    } else {
                        allSelected = true;
                        for (FileEntry entry : FileEntry.allEntries) {
                            entry.checked = true;
                        }
                        selectAllButton.setText("全不选");
                        adapter.notifyDataSetChanged();
                    }
                    // As for a tap: sharing only with exactly one photo checked.
                    if (mediaType.equals(photoType)) {
                        // Recounted after the toggle, so select-all on a list of exactly one photo
                        // still offers sharing.
                        shareButton.setVisibility(getSelectedCount() == 1 ? View.VISIBLE : View.INVISIBLE);
                    }
                }
                break;
            // 分享
            case R.id.btn_share:
                // Shares the first checked entry in list order.
                if (getSelectedPaths().size() > 0){
                    shareImage(getFirstSelectedPath().get(0),this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 分享图片
     */
    public static int shareImage(String picPath, Context context) {
        // Sends one image through the system chooser and grants read and write access on its URI.
        // The method returns 0 in every case.
        Intent intent = new Intent();
        Uri uri;

        // From Android N on, a content URI is built through the FileProvider whose authority is
        // the package name plus ".provider"; older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(picPath));
        } else {
            File file = new File(picPath);
            uri = Uri.fromFile(file);
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_title)));
        return 0;
    }

    /**
     * 获取当前已经选的图片数
     */
    private int getSelectedCount(){
        // Counts the checked entries across the whole shared list; the tap, long-press and
        // select-all handlers use the count to decide whether to show the share button.
        int count = 0;
        for (FileEntry entry : FileEntry.allEntries) {
            if (entry.checked) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * 获取选中的第一张图片的路径
     */
    private ArrayList<String> getFirstSelectedPath() {
        // Fills the shared buffer with at most one path, that of the first checked entry in list
        // order; the buffer is empty when nothing is checked.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
        selectedPaths.clear();
        for (FileEntry entry : FileEntry.allEntries) {
            if (entry.checked) {
                selectedPaths.add(entry.path);
                break;
            }
        }
        return selectedPaths;
    }

    /**
     * 获取所有选中的图片路径
     */
    private ArrayList<String> getSelectedPaths() {
        // Fills the same shared buffer with every checked path in list order, overwriting whatever
        // getFirstSelectedPath returned.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
        selectedPaths.clear();
        for (FileEntry entry : FileEntry.allEntries) {
            if (entry.checked) {
                selectedPaths.add(entry.path);
            }
        }
        return selectedPaths;
    }

    /**
     * Hides the action buttons, restores the select-all label, clears every check and redraws the
     * grid so the overlays disappear.
     */
    private void exitSelectionMode() {
        selectionMode = false;
        allSelected = false;
        selectAllButton.setText("全选");
        cancelButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        selectAllButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        for (int i = 0; i < FileEntry.allEntries.size(); i++) {
            FileEntry entry = FileEntry.allEntries.get(i);
            entry.checked = false;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (selectionMode) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        // Runs whenever the activity returns from being stopped, for example after the preview or
        // the player closes, so the grid comes back in plain browse mode; the file list itself is
        // not reloaded here.
        exitSelectionMode();
        super.onRestart();
    }

    /**
     * Has no list of its own: the count, the items and the views all come from
     * FileEntry.allEntries, and each item id is simply its position.
     */
    public class MediaGridAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public MediaGridAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            return FileEntry.allEntries.size();
        }

        @Override
        public final Object getItem(int position) {
            return FileEntry.allEntries.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileEntry entry = FileEntry.allEntries.get(position);
            // Recycled cells are reused, so every view below is set on each call and not only when
            // a cell is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.browse_grid_item0, null);
            }

            ImageView thumbView = (ImageView) convertView.findViewById(R.id.ImgThumb);
            ImageView checkView = (ImageView) convertView.findViewById(R.id.iv_selected_back);
            ImageView checkBox = (ImageView) convertView.findViewById(R.id.iv_selected);
            ImageView playIv = (ImageView) convertView.findViewById(R.id.iv_play);
            TextView text = (TextView) convertView.findViewById(R.id.Name);

            text.setText(entry.fileName);
            if (entry.isVideo) {
                playIv.setVisibility(View.VISIBLE);
                // A video's thumbnail is the neighbouring file with the extension replaced by
                // "thm"; if that cannot be decoded, the bundled video placeholder is shown
                // instead.
                String thumbPath = entry.path.substring(0, entry.path.length() - 3);
                thumbPath += "thm";
                Bitmap bm = BitmapFactory.decodeFile(thumbPath);
                if (bm != null) {
                    thumbView.setImageBitmap(bm);
                } else {
                    thumbView.setImageResource(R.drawable.videothumb);
                }
            } else {
                String path = entry.path;
                // Photos get a thumbnail from MediaUtils.createThumbnail with the arguments 108
                // and 87, built again on every getView call; if it returns null, the same video
                // placeholder is used.
                Bitmap bm = MediaUtils.createThumbnail(path, 108, 87);
                playIv.setVisibility(View.GONE);
                if (bm != null) {
                    thumbView.setImageBitmap(bm);
                } else {
                    thumbView.setImageResource(R.drawable.videothumb);
                }
            }

            // In selection mode every cell shows the check background, while the check mark
            // appears only on checked entries.
            if (BrowseActivity0.this.selectionMode) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.INVISIBLE);
            }
            if (BrowseActivity0.this.selectionMode && entry.checked) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }

            convertView.setTag(entry);

            return convertView;
        }

    }

}
