/*
 * Lists the photos (.jpg) or the videos (.mp4, .avi) found directly in the directory
 * UfcApp.rootDir. It groups them into sections by the first eight characters of each file name and
 * shows them in a three-column sectioned grid, with MediaAdapter reading the shared static
 * sections list. loadFiles rebuilds that list on start, on a tab switch and after each deletion. A
 * long press toggles a per-tab select mode; updateButtonStates then shows compare, edit and share
 * according to how many photos are selected, and onClick acts on the selected items. Deletes asked
 * for through TcpClient keys go through showDeleteConfirm and onKeyEvent, which share
 * confirmDialog and deletingAll; photo notes live in a sibling "<path>.txt" file.
 */
package com.melbelio.FindCam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelio.FindCam.OnSegmentSelectedListener;
import com.melbelio.FindCam.SegmentButton;
import com.melbelio.FindCam.activity.MediaGroup.MediaItem;
import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.stream.DisplayUtils;
import com.melbelio.FindCam.stream.TcpClient;
import com.melbelio.qiaozhi2.R;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements three callbacks: View.OnClickListener for its buttons, ItemListener for grid clicks
 * from the adapter, and KeyEventListener for keys from TcpClient, which it registers while it is
 * resumed.
 */
public class BrowseActivity extends AppCompatActivity implements View.OnClickListener, ItemListener, KeyEventListener {
    private TextView titleView;
    SegmentButton segmentButton = null;
    private RecyclerView recyclerView = null;

    private MediaAdapter adapter;
    /**
     * Handed to the adapter once in initViews and then cleared and refilled in place by loadFiles,
     * so the adapter keeps seeing the same list object; the section and position indices that
     * openPreview passes on point into it.
     */
    public static List<MediaGroup> sections = new ArrayList<>();
    String mediaType;
    /**
     * photoType and videoType are only compared with mediaType; file extensions are matched
     * against the literals ".jpg", ".mp4" and ".avi".
     */
    private final String photoType = "jpg";
    private final String videoType = "video";
    private String deviceDir;
    /**
     * Each tab has its own select-mode flag; segment position 0 is the photo tab and drives
     * photoSelectMode, any other position drives videoSelectMode.
     */
    boolean photoSelectMode = false;
    boolean videoSelectMode = false;
    boolean anySelected = false;

    Button deleteButton;
    Button cancelButton;
    private Button selectAllButton;
    /**
     * Flipped on each press of the select-all button, so presses alternate between selecting every
     * item and clearing every item.
     */
    private boolean selectAllFlag;

    private Button compareWithBingliButton;
    private Button shareButton;
    private Button editButton;
    private Button compareButton;

    /**
     * Both path getters clear and refill this one list and return it, so a list returned earlier
     * changes whenever either getter runs again.
     */
    private ArrayList<String> selectedPaths; // 记录选中的文件完整路径
    private EditText noteEditText;
    private PopupWindow editPopup;

    View rootView;

    /**
     * Read from the launching intent; when true, no code here changes the visibility of
     * compareWithBingliButton.
     */
    boolean fromDevice30W = false;

    /**
     * Static, so every instance shares it: true opens the tapped file in a viewer, and false
     * returns its path to the caller as a result.
     */
    public static boolean previewMode = true;

    /**
     * Non-null only while a delete prompt from showDeleteConfirm is open; onKeyEvent treats it as
     * the gate for the confirm key.
     */
    private AlertDialog confirmDialog = null;

    /**
     * Set by showDeleteConfirm and cleared again once the confirm or cancel key is handled, so it
     * only matters while confirmDialog is open.
     */
    private boolean deletingAll = false;

    UfcApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏隐藏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        setContentView(R.layout.activity_browse);
        app = (UfcApp)getApplication();

        // initViews must run first, because the mode setup below calls segmentButton and loadFiles
        // ends by notifying the adapter it creates.
        initViews();

        // Only an extra equal to "Video", ignoring case, opens the video tab; a missing or any
        // other value leaves the photo tab.
        String type = getIntent().getStringExtra("Mode");
        if (type != null && type.equalsIgnoreCase("Video")) {
            mediaType = videoType;
            segmentButton.setSegmentButton(1);
        } else {
            mediaType = photoType;
        }

        // 首先看该Activity是不是从device进入的

        Intent intent = getIntent();
        fromDevice30W = intent.getBooleanExtra(UfcApp.deviceFlagKey, false);
        System.out.println("bIsFrom_30W_Device=" + fromDevice30W);

        // Copied once here; every later reload reads this field, not UfcApp.rootDir.
        deviceDir = UfcApp.rootDir;

        System.out.println("BrowseActivity.java mMyDeviceDir=" + deviceDir);

        // mediaType has to be set before this call, because loadFiles filters the files by it.
        loadFiles(new File(deviceDir));
        // The listener is added here and in onResume, and removed in onPause and onDestroy.
        TcpClient.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TcpClient.getInstance().removeListener(this);
        System.out.println("ba onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TcpClient.getInstance().addListener(this);
        System.out.println("ba onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("ba onStop");
    }

    @Override
    protected void onPause() {
        // Dismissing the note popup fires its dismiss listener, which puts the window alpha back
        // to 1 after the edit button dimmed it.
        editPopup.dismiss();
        super.onPause();
        TcpClient.getInstance().removeListener(this);
        System.out.println("ba onPause");
    }

    /**
     * Looks up the views, routes every button to this activity's onClick, builds the grid over
     * sections and inflates the note popup once, so it can be shown again and again later.
     */
    void initViews() {
        titleView = (TextView) findViewById(R.id.TvTitle);

        findViewById(R.id.BtnBack).setOnClickListener(this);

        cancelButton = (Button)findViewById(R.id.BtnCancel);
        cancelButton.setOnClickListener(this);

        segmentButton = (SegmentButton)findViewById(R.id.btn_segment);
        segmentButton.setOnCheckedChangeListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentChecked(int index, Button button) {
                // 第0个Tab为照片, 1个为视频
                selectTab(index + 1);
            }
        });

        recyclerView = ((RecyclerView) findViewById(R.id.recycl_view));
        adapter = new MediaAdapter(this, this, sections);


        recyclerView.setHasFixedSize(true);
        // Uses three columns; the SectionedSpanSizeLookup lets section headers span the full row
        // rather than a single cell.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(adapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        deleteButton = (Button)findViewById(R.id.BtnDelete);
        deleteButton.setOnClickListener(this);

        editButton = (Button)findViewById(R.id.BtnEdit);
        editButton.setOnClickListener(this);

        shareButton = (Button)findViewById(R.id.BtnShare);
        shareButton.setOnClickListener(this);

        selectAllButton = (Button)findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);

        compareWithBingliButton = (Button)findViewById(R.id.BtnCompareWithBingli);
        compareWithBingliButton.setOnClickListener(this);

        compareButton = (Button)findViewById(R.id.BtnCompare);
        compareButton.setOnClickListener(this);


        rootView = findViewById(R.id.root);

        View popView = LayoutInflater.from(this).inflate(R.layout.edit_dialog, null);
        noteEditText = (EditText) popView.findViewById(R.id.et_pop);
        popView.findViewById(R.id.btn_yes).setOnClickListener(this);
        popView.findViewById(R.id.btn_no).setOnClickListener(this);

        // Sets the width to 280 dp, converted to pixels for this screen, and the height to the
        // popup content's height.
        editPopup = new PopupWindow(popView, DisplayUtils.dip2px(this, 280.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable, so the EditText can take keyboard input. Outside touches together with a
        // background drawable let a tap outside the popup dismiss it.
        editPopup.setFocusable(true);
        editPopup.setOutsideTouchable(true);
        editPopup.setBackgroundDrawable(new ColorDrawable());

        // 弹出框消失监听
        editPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the full opacity that the BtnEdit handler lowered to 0.4 when it showed
                // the popup.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Both cases reload the list for the new media type. The action buttons then follow the select
     * flag of the segment's current position, not the index passed in.
     */
    private void selectTab(int index) {
        switch (index) {
            case 1:
                mediaType = photoType;
                loadFiles(new File(deviceDir));
                if (segmentButton.getPosition() == 0) {
                    setActionButtonsVisible(photoSelectMode);
                }
                else {
                    setActionButtonsVisible(videoSelectMode);
                }
                adapter.notifyDataSetChanged();
                System.out.println("setTabSelection 1");
                break;
            case 2:
                mediaType = videoType;
                loadFiles(new File(deviceDir));
                if (segmentButton.getPosition() == 0) {
                    setActionButtonsVisible(photoSelectMode);
                }
                else {
                    setActionButtonsVisible(videoSelectMode);
                }
                adapter.notifyDataSetChanged();
                System.out.println("setTabSelection 2");
                break;
        }
    }

    /**
     * Rebuilds sections from the files directly inside root; subdirectories are skipped and only
     * files matching the current mediaType are kept. Photos get their note from the first line of
     * "<path>.txt" ("" when there is none); videos get no note. It then collects the distinct
     * eight-character prefixes, sorts them in descending order and builds one section per prefix.
     * With the prefixes "11112233" and "11112244", for example, the "11112244" section comes
     * first.
     */
    public void loadFiles(File root) {
        sections.clear();

        MediaGroup allMedia = new MediaGroup();
        // 加载所有的文件
        for (File file: root.listFiles()) {
            if (file.isFile()) {
                String type = getExtension(file);
                if (mediaType.equals(photoType)) {
                    if ( type.equalsIgnoreCase(".jpg")) {
                        MediaItem mi = new MediaItem();
                        mi.setTitle(file.getName());
                        mi.setPath(file.getAbsolutePath());
                        mi.setVideo(false);
                        mi.setNote(readFirstLine(file.getAbsolutePath() + ".txt"));
                        allMedia.getItems().add(mi);
                    }
                } else {
                    if (mediaType.equals(videoType)) {
                        if (type.equalsIgnoreCase(".mp4") || type.equalsIgnoreCase(".avi")) {
                            MediaItem mi = new MediaItem();
                            mi.setTitle(file.getName());
                            mi.setPath(file.getAbsolutePath());
                            mi.setVideo(true);
                            allMedia.getItems().add(mi);
                        }
                    }
                }
            }
        }

        // 按文件名前8个字符(日期)去重
        List<String> dateStringList = new ArrayList<String>();
        if (mediaType.equals(photoType)) {
            // The set detects repeated prefixes, and the list keeps each new one so that it can be
            // sorted afterwards.
            Set<String> dateStringSet = new HashSet<String>();
            String dateString = "";
            for (int k = 0; k < allMedia.getItems().size(); k++) {
                dateString = allMedia.getItems().get(k).getTitle().substring(0, 8);
                if (dateStringSet.add(dateString)) {
                    dateStringList.add(dateString);
                }
            }
            // The items are sorted before they are split, so each section gets them in this order:
            // buildDateSection walks allMedia in list order.
            allMedia.sortItems();
            Collections.sort(dateStringList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    // Reverses the natural String order; for prefixes made of the same number of
                    // digits this puts the highest value first.
                    return o2.compareTo(o1);
                }
            });
            for (String dateItem : dateStringList) {
                MediaGroup section = buildDateSection(allMedia, dateItem); // 获得日期标示符
                sections.add(section);
            }
        }
        else if (mediaType.equals(videoType)) {
            Set<String> dateStringSet = new HashSet<String>();
            String dateString = "";
            for (int k = 0; k < allMedia.getItems().size(); k++) {
                String title = allMedia.getItems().get(k).getTitle();
                if (!title.isEmpty()) {
                    dateString = title.substring(0, 8);
                    if (dateStringSet.add(dateString)) {
                        dateStringList.add(dateString);
                    }
                }
            }
            // Same sort and descending prefix order as the photo branch, so both tabs show their
            // sections in the same order.
            allMedia.sortItems();
            Collections.sort(dateStringList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o2.compareTo(o1);
                }
            });
            for (String dateItem : dateStringList) {
                MediaGroup section = buildDateSection(allMedia, dateItem); // 获得日期标示符
                sections.add(section);
            }
        }
        adapter.notifyDataSetChanged();
    }

    // 获得同一天日期的所有照片
    MediaGroup buildDateSection(MediaGroup allMedia, String dateString) {
        MediaGroup result = new MediaGroup();
        for (MediaItem item: allMedia.getItems()) {
            int index = item.getTitle().indexOf(dateString);
            if (index < 0) //title中不包含date
                continue;
            // Formats an eight-character prefix as 4+2+2 characters, for example "11112233"
            // becomes "1111年22月33日". The same title is set again for each matching item.
            if (dateString.length() >= 8) {
                String year = dateString.substring(0,4);
                String month = dateString.substring(4,6);
                String day = dateString.substring(6,8);
                result.setTitle(year+"年"+month+"月"+day+"日");
            } else {
                result.setTitle(dateString);
            }
            result.getItems().add(item);
        }
        return result;
    }

    /**
     * Shows or hides cancel, delete and select-all together. INVISIBLE keeps the buttons' layout
     * space, so the layout does not shift.
     */
    void setActionButtonsVisible(boolean visible) {
        if (visible) {
            cancelButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
        }
        else {
            cancelButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            selectAllButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts the selected items across all sections and shows buttons by that count: exactly 1
     * shows compare, edit, share and (unless fromDevice30W) compare-with-bingli; 2 to 4 shows only
     * compare; 0 or more than 4 hides them all. For example, 3 selected leaves compare visible and
     * edit and share hidden. The video tab returns early, so these buttons follow photo selection
     * only.
     */
    void updateButtonStates() {
        if (segmentButton.getPosition() == 1) {
            return;
        }
        int select_num = 0;
        for (int k = 0; k < sections.size(); k++) {
            select_num += sections.get(k).getSelectedCount();
        }
        System.out.println("sel_num=" + select_num);
        if (select_num > 0 && select_num <= 4) {
            compareButton.setVisibility(View.VISIBLE);
            if (select_num == 1) {
                if (! fromDevice30W) {
                    compareWithBingliButton.setVisibility(View.VISIBLE);
                }
                editButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            } else {
                if (! fromDevice30W) {
                    compareWithBingliButton.setVisibility(View.INVISIBLE);
                }
                editButton.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
            }
        } else {
            compareButton.setVisibility(View.INVISIBLE);

            if (! fromDevice30W) {
                compareWithBingliButton.setVisibility(View.INVISIBLE);
            }
            editButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onKeyEvent(Object sender, int keyID, int state) {
        switch (keyID) {
            case TcpClient.KEY_PRV_PAGE: // 确认删除
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                    // Without deletingAll, the nested loops handle only the first item of the
                    // first section that has any items, which is the first item shown in the grid,
                    // and then break out of both loops.
                    if (! deletingAll) {
                        boolean removeOneImage = false;
                        for (int i = 0; i < sections.size(); i++) {
                            for (int j = 0; j < sections.get(i).getItems().size(); j++) { // 删除第一个
                                MediaItem item = sections.get(i).getItems().get(j);
                                String path = item.getPath();
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                    File fileNote = new File(path+".txt");
                                    if (fileNote.exists()) {
                                        fileNote.delete();
                                    }
                                    if (item.isVideo()) {
                                        // Swaps the last three characters of the path for "thm",
                                        // so "clip.mp4" gives "clip.thm", the thumbnail file next
                                        // to the video.
                                        String thumbNailPictureName = path.substring(0, path.length() - 3) + "thm";
                                        File fileThm = new File(thumbNailPictureName);
                                        if (fileThm.exists()) {
                                            fileThm.delete();
                                        }
                                    }
                                }
                                removeOneImage = true;
                                break;
                            }
                            if (removeOneImage) {
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < sections.size(); i++) {
                            for (int j = 0; j < sections.get(i).getItems().size(); j++) { // 删除所有
                                MediaItem item = sections.get(i).getItems().get(j);
                                String path = item.getPath();
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                    File fileNote = new File(path+".txt");
                                    if (fileNote.exists()) {
                                        fileNote.delete();
                                    }
                                    if (item.isVideo()) {
                                        String thumbNailPictureName = path.substring(0, path.length() - 3) + "thm";
                                        File fileThm = new File(thumbNailPictureName);
                                        if (fileThm.exists()) {
                                            fileThm.delete();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // After deleting, reloads the list so the grid shows only the files that
                    // remain, then leaves photo select mode and hides the three selection buttons.
                    loadFiles(new File(deviceDir));
                    photoSelectMode = false;
                    deleteButton.setVisibility(View.INVISIBLE);
                    cancelButton.setVisibility(View.INVISIBLE);
                    selectAllButton.setVisibility(View.INVISIBLE);
                    deletingAll = false;
                }  else {
                    // A confirm key arriving while no prompt is open deletes nothing and only
                    // clears deletingAll.
                    deletingAll = false;
                }
                break;

            case TcpClient.KEY_NEXT_PAGE: // 取消删除
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                deletingAll =false;
                confirmDialog = null;
                break;

            case TcpClient.KEY_DELETE: // 询问删除第一个
                // Every section loadFiles builds holds at least the item its prefix came from, so
                // this test amounts to "any item is listed".
                if (sections.size() > 0 && sections.get(0).getItems().size() > 0) {
                    showDeleteConfirm(false);
                } else {
                    Toast.makeText(this, "已经没有照片了", Toast.LENGTH_SHORT).show();
                }
                break;
            case TcpClient.KEY_DELETE_DOUBLE: // 询问删除所有
                if (sections.size() > 0 && sections.get(0).getItems().size() > 0) {
                    showDeleteConfirm(true);
                } else {
                    Toast.makeText(this, "已经没有照片了", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCheckChanged(Object sender, int section, int pos) {
        if (photoSelectMode || videoSelectMode) {
            updateButtonStates();
        }
    }

    // 处理图片被点击
    @Override
    public void onItemClick(Object sender, int section, int pos) {
        // section and pos come from the adapter and index into sections.
        MediaItem mi = sections.get(section).getItems().get(pos);
        if (previewMode) {
            openPreview(mi.getPath(), section, pos);
        }
        else{
            // 选取预览
            Intent resultIntent = new Intent();
            resultIntent.putExtra("path", mi.getPath());
            // With previewMode off, this activity serves as a picker: it returns the tapped path
            // with result code 10 and closes.
            setResult(10, resultIntent);
            finish();
        }
    }



    // 处理图片的长按
    @Override
    public void onItemLongClick(Object sender, int section, int pos) {
        // Toggles the select mode of the tab currently shown and marks all its sections
        // selectable. While either mode is on, the segment switch is disabled, so the tab cannot
        // change in the middle of a selection.
        int nBtnIndex = segmentButton.getPosition();

        System.out.println("IClick, longClick, section=" + section + ", pos=" + pos + ", nBtnIndex=" + nBtnIndex);
        if (nBtnIndex == 0) {
            photoSelectMode = !photoSelectMode;
            for (int k = 0; k < sections.size(); k++) {
                sections.get(k).setSelectable(photoSelectMode);
            }
            setActionButtonsVisible(photoSelectMode);
        }
        else {
            videoSelectMode = !videoSelectMode;
            for (int k = 0; k < sections.size(); k++) {
                sections.get(k).setSelectable(videoSelectMode);
            }
            setActionButtonsVisible(videoSelectMode);
        }
        adapter.notifyDataSetChanged();
        updateButtonStates();
        if (photoSelectMode || videoSelectMode) {
            segmentButton.setSegmengEnable(false);
        }
        else {
            segmentButton.setSegmengEnable(true);
        }
    }

    void openPreview(String fileName, int section, int pos) {
        String ext = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
        if (".jpg".equalsIgnoreCase(ext)) {
            Intent intent = new Intent(this, PhotoPreviewActivity.class);
            intent.putExtra("section", section);
            intent.putExtra("position", pos);
            startActivity(intent);
        }
        else if (".mp4".equalsIgnoreCase(ext)||".avi".equalsIgnoreCase(ext)) {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("url", "file://" + fileName);
            startActivity(intent);
        }
    }

    /**
     * 获取文件扩展名
     */
    public String getExtension(File f) {
        String filename = f.getName();
        String extension = filename.substring(filename.lastIndexOf('.'), filename.length());
        return extension;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // caseIndex and casePictureIndex are set to -1 just before CaseDBActivity starts. Both being
        // non-negative here means they were set while it ran. This check runs for any request
        // code.
        if (UfcApp.caseIndex > -1 && UfcApp.casePictureIndex > -1) {
            System.out.println("nSel_index_casedb=" + UfcApp.caseIndex + ", nSel_postion=" + UfcApp.casePictureIndex);

            // Browse2Pics gets getFirstSelectedPaths, which holds at most one path per section.
            // The compare-with-bingli button is shown only when exactly one item is selected, so
            // the list holds that one path.
            Intent intent = new Intent(BrowseActivity.this, Browse2Pics.class);
            ArrayList<String> filePaths = getFirstSelectedPaths();
            intent.putStringArrayListExtra("fileLists", filePaths);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BtnBack:
                // In select mode, back leaves the selection instead of closing; on close,
                // casePickMode goes back to 0 after the compare-with-bingli button set it to 1.
                if (photoSelectMode || videoSelectMode) {
                    resetSelection();
                } else {
                    finish();
                    UfcApp.casePickMode = 0;
                }
                break;

            case R.id.BtnCompareWithBingli:// 跳进病历
                UfcApp.caseIndex = -1;
                UfcApp.casePictureIndex = -1;
                UfcApp.casePickMode = 1;
                Intent intent_case = new Intent(BrowseActivity.this, CaseDBActivity.class);
                startActivityForResult(intent_case, 0);
                break;

            case R.id.BtnEdit: //批注
                // Shows the popup centred and 100 px above centre, then dims the rest of the
                // window; the popup's dismiss listener undoes the dimming.
                editPopup.showAtLocation(rootView, Gravity.CENTER, 0, -100);

                //改变背景透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.4f;
                getWindow().setAttributes(lp);

                // Prefills the editor with the current note of the first selected photo; the edit
                // button is only visible when exactly one item is selected.
                String text = readFirstLine(getFirstSelectedPaths().get(0) + ".txt");
                // Both branches set the text; only a non-empty note also moves the cursor to its
                // end.
                if (!text.isEmpty()) {
                    noteEditText.setText(text);
                    noteEditText.setSelection(text.length());
                } else {
                    noteEditText.setText(text);
                }
                break;
            case R.id.btn_yes: //保存批注
                // A non-empty note overwrites "<path>.txt". An empty one deletes that file, so
                // readFirstLine gives "" for the photo from then on.
                String fileName = getFirstSelectedPaths().get(0)+".txt";
                String str_remark = noteEditText.getText().toString();
                if (!str_remark.isEmpty()) {
                    writeText(fileName, str_remark);
                    editPopup.dismiss();
                    adapter.notifyDataSetChanged();
                } else {
                    File theFile = new File(fileName);
                    if (theFile.exists()) {
                        theFile.delete();
                    }
                    editPopup.dismiss();
                    adapter.notifyDataSetChanged();
                }
                break;

            case R.id.btn_no: //弹框
                editPopup.dismiss();
                break;


            case R.id.BtnShare: // 装入分享
                if (getFirstSelectedPaths().size() > 0) {
                    // Only the first selected path is shared.
                    BrowseActivity0.shareImage(getFirstSelectedPaths().get(0), this);
                }
                break;
            case R.id.BtnCompare:
                // Passes every selected path in section order; the compare button is only visible
                // with 1 to 4 selected photos.
                Intent intent = new Intent(this, Browse4Pics.class);
                ArrayList<String> filePaths = getSelectedPaths();
                intent.putStringArrayListExtra("fileLists", filePaths);
                startActivity(intent);
                break;

            case R.id.BtnDelete:
                // Works only in a select mode; with nothing selected it shows a toast instead of
                // the prompt.
                if (photoSelectMode || videoSelectMode) {
                    if (getFirstSelectedPaths().size() == 0) {
                        Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        new AlertDialog.Builder(this).setMessage("确定删除？")
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes each selected file along with its companion
                                        // file: the .thm thumbnail for a video, the .txt note for
                                        // a photo. An exception stops the remaining deletions, but
                                        // the reload and reset below still run.
                                        try {
                                            for (int i = 0; i < sections.size(); i++) {
                                                for (int j = 0; j < sections.get(i).getItems().size(); j++) {
                                                    MediaItem item = sections.get(i).getItems().get(j);
                                                    if (item.isSelected()) {
                                                        File file = new File(item.getPath());
                                                        if (file.exists()) {
                                                            file.delete();
                                                            if (item.isVideo()) {
                                                                String thumbNailPictureName = item.getPath().substring(0, item.getPath().length() - 3) + "thm";
                                                                File fileThm = new File(thumbNailPictureName);
                                                                if (fileThm.exists()) {
                                                                    fileThm.delete();
                                                                }
                                                            } else {
                                                                File fileNote = new File(item.getPath() + ".txt");
                                                                if (fileNote.exists()) {
                                                                    fileNote.delete();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                        }
                                        // Reloads the list, leaves both select modes, hides every
                                        // action button and re-enables the tab switch, so the
                                        // screen returns to plain browsing.
                                        loadFiles(new File(deviceDir));
                                        photoSelectMode = false;
                                        videoSelectMode = false;
                                        deleteButton.setVisibility(View.INVISIBLE);
                                        cancelButton.setVisibility(View.INVISIBLE);
                                        selectAllButton.setVisibility(View.INVISIBLE);
                                        compareButton.setVisibility(View.INVISIBLE);
                                        if (!fromDevice30W) {
                                            compareWithBingliButton.setVisibility(View.INVISIBLE);
                                        }
                                        editButton.setVisibility(View.INVISIBLE);
                                        shareButton.setVisibility(View.INVISIBLE);

                                        segmentButton.setSegmengEnable(true);

                                        adapter.notifyDataSetChanged();
                                    }
                                }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    }
                }
                break;

            case R.id.BtnCancel:
                resetSelection();
                break;
            case R.id.btn_select_all:
                System.out.println("chgchg btn_select_all");
                // Also makes every section selectable and shows the selection buttons, so
                // select-all works even when no select mode is on.
                selectAllFlag = !selectAllFlag;
                for (int k = 0; k < sections.size(); k++) {
                    sections.get(k).setSelectable(true);
                    for (MediaItem item: sections.get(k).getItems()) {
                        item.setSelected(selectAllFlag);
                    }
                }
                setActionButtonsVisible(true);
                updateButtonStates();
                adapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * Takes at most one path per section, the first selected item in each. For example, sections
     * [A selected, B, C selected] and [D selected] give [A, D]. Callers use only its size or its
     * first entry.
     */
    private ArrayList<String> getFirstSelectedPaths() {
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<String>();
        }
        selectedPaths.clear();
        for (int index = 0; index < sections.size(); index++) {
            for (MediaItem item: sections.get(index).getItems()) {
                if (item.isSelected()) {
                    selectedPaths.add(item.getPath());
                    break;
                }
            }
        }
        return selectedPaths;
    }

    /**
     * Returns every selected path in section and item order, in the same shared list object as
     * getFirstSelectedPaths.
     */
    private ArrayList<String> getSelectedPaths() {
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<String>();
        }
        selectedPaths.clear();
        for (int index = 0; index < sections.size(); index++) {
            for (MediaItem item: sections.get(index).getItems()) {
                if (item.isSelected()) {
                    selectedPaths.add(item.getPath());
                }
            }
        }
        return selectedPaths;
    }

    /**
     * Clears both select modes and the select-all toggle, makes the sections unselectable,
     * recomputes the buttons and, since both flags are now false, re-enables the tab switch.
     */
    private void resetSelection() {
        selectAllFlag = false;
        photoSelectMode = false;
        videoSelectMode = false;
        anySelected = false;
        cancelButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        selectAllButton.setVisibility(View.INVISIBLE);
        if (segmentButton.getPosition() == 0) {
            for (int k = 0; k < sections.size(); k++) {
                sections.get(k).setSelectable(photoSelectMode);
            }
            setActionButtonsVisible(photoSelectMode);
        }
        else {
            for (int k = 0; k < sections.size(); k++) {
                sections.get(k).setSelectable(videoSelectMode);
            }
            setActionButtonsVisible(videoSelectMode);
        }
        adapter.notifyDataSetChanged();
        updateButtonStates();
        if (photoSelectMode || videoSelectMode) {
            segmentButton.setSegmengEnable(false);
        }
        else {
            segmentButton.setSegmengEnable(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Only photoSelectMode is checked here; otherwise the default back runs and casePickMode
        // is reset to 0.
        if (photoSelectMode) {
            resetSelection();
        } else {
            super.onBackPressed();
            UfcApp.casePickMode = 0;
        }
    }

    /**
     * Replaces the whole file with the content, encoded in the platform default charset;
     * readFirstLine decodes it with that same charset. A failure is printed and otherwise ignored.
     */
    public static void writeText(String file, String content) {
        try (FileOutputStream    fos = new FileOutputStream(file)) {
            fos.write(content.getBytes());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the file is absent and the first line otherwise. An existing empty file
     * gives "" too, as its callers take the result as a string. An IOException while opening
     * or reading returns "".
     */
    public static String readFirstLine(String file) {
        String    str="";
        File    f = new File(file);

        try {
            if (!f.exists()) {
                return "";
            }
        } catch (Exception ee) {
            return "";
        }
        // try-with-resources closes the stream on every path, and the reader uses the platform
        // default charset, the same one writeText encodes with.
        try (FileInputStream fis = new FileInputStream(f)) {
            InputStreamReader    reader = new InputStreamReader(fis);
            BufferedReader    br = new BufferedReader(reader);
            // 可以有多行, 但是只读取第一行
            str = br.readLine();
            // readLine returns null when the stream is already at its end.
            if (str == null) {
                str = "";
            }
        } catch(IOException e) {
        }
        return str;
    }


    /**
     * Shows the prompt for a delete requested by key. Its buttons act as the confirm and cancel
     * keys: the deletion runs in onKeyEvent, when the confirm arrives while confirmDialog is set,
     * and the deletingAll chosen here decides between one item and all.
     */
    private void showDeleteConfirm(boolean deleteAll) {
        String message;
        if (deleteAll) {
            deletingAll = true;
            // The wording names photos or videos by the segment's current position.
            if (segmentButton.getPosition() == 0) {
                message = "确定删除所有照片？";
            } else {
                message = "确定删除所有视频？";
            }

        } else {// delete first one
            deletingAll = false;
            if (segmentButton.getPosition() == 0) {
                message = "确定删除第一张照片？";
            } else {
                message = "确定删除第一个视频？";
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this).setMessage(message);
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                System.out.println("AlertDialog, wich="+which);
                onKeyEvent(BrowseActivity.this, TcpClient.KEY_PRV_PAGE, 0);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                onKeyEvent(BrowseActivity.this, TcpClient.KEY_NEXT_PAGE, 0);
            }
        });
        // Back or a tap outside the prompt closes it as 取消 does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                onKeyEvent(BrowseActivity.this, TcpClient.KEY_NEXT_PAGE, 0);
            }
        });
        // Keeping the shown dialog marks the prompt as open; onKeyEvent acts on a confirm only
        // while this is non-null and clears it after either key.
        confirmDialog= builder.show();
    }
}
