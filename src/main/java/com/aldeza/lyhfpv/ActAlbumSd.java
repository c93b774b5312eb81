/*
 * Album screen that combines local pictures and recordings with a separate folder of SD-card files
 * and filters what it shows by file type and by an SD toggle. It also talks to a device through
 * the shared DeviceManager. onInitViews builds the views, sets the starting type and calls
 * loadMediaAsync, which scans the three folders on a worker thread and hands pathList and
 * sdPathList to the adapter on the UI thread. What is visible is decided by
 * adapter.applyFilter(sdSelected, fileType), which setFileType, onSdCarToggle and the loader each
 * call after changing state. Device listeners are attached in onResume and detached in onPause.
 * When the connection reaches Ed, a file-list request goes out.
 */
package com.aldeza.lyhfpv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.lyhfpv.myview.lxImg;
import com.aldeza.lyhfpv.myview.lxLoadView;
import com.aldeza.lyhfpv.myview.lxPromitView;
import com.torsavik.ActPhoto;
import com.lxProLib.lxPro;
import com.calvadex.LxProto;
import com.tools.lgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.BaseDevice;
import unnamed.DeviceManager;
import unnamed.FileUtil;
import unnamed.UavDevice;
import unnamed.ViewFactory;

public class ActAlbumSd extends ActBasic implements AdapterView.OnItemClickListener, View.OnClickListener, DeviceManager.StateListener, DeviceManager.FrameListener {

    public ViewGroup topBar;
    public lxImg returnBtn;
    public lxImg deleteBtn;
    public lxImg selectAllBtn;
    public lxImg sdCarBtn;
    public lxImg picBtn;     // 图片类型按钮
    public lxImg recBtn;     // 录像类型按钮

    public GridView gridView;
    public MediaGridAdapter adapter;

    public boolean photoMode = false;  //  跳转时传入 默认为图片模式

    // 存储扫描到的文件列表
    public final List<MediaGridAdapter.MediaItem> pathList = new ArrayList<>();
    // The SD-card folder's files, the adapter's secondary list shown in SD mode
    public final List<MediaGridAdapter.MediaItem> sdPathList = new ArrayList<>();

    public final List<MediaGridAdapter.MediaItem> selectedPaths = new ArrayList<>();

    // 首次打开SD卡模式时的初始化标记
    public boolean firstSdConnect = true;
    /**
     * 0 means pictures and 1 means recordings. It starts at -1 so that the first setFileType call
     * is not skipped by its equality check.
     */
    public int fileType = -1;

    /**
     * A singleton shared with other screens, so the listener fields set in onResume must be
     * cleared again in onPause.
     */
    public DeviceManager deviceManager = DeviceManager.getInstance();

    @Override
    public void onInitViews() {
        topBar = getContainerView(0);
        topBar.setVisibility(View.VISIBLE);
        topBar.setBackgroundColor(0xFF292933);

        // === 接收外部传入的模式 ===
        photoMode = getIntent().getBooleanExtra("PHOTONAME", true);

        // 返回按钮
        returnBtn = lxImg.create(this, topBar, R.drawable.top_icon_return, R.drawable.top_icon_return_sel, this);

        // 删除、全选、SD卡按钮，以及图片和录像类型切换按钮
        deleteBtn = lxImg.create(this, topBar, R.drawable.deletebtn_nor0, R.drawable.deletebtn_sel0, this);
        selectAllBtn = lxImg.create(this, topBar, R.drawable.selbtn_nor, R.drawable.selbtn_sel, this);
        sdCarBtn = lxImg.create(this, topBar, R.drawable.albumsdcar_nor, R.drawable.albumsdcar_sel, this);
        picBtn = lxImg.create(this, topBar, R.drawable.album_pic_nor, R.drawable.album_pic_sel, this);
        recBtn = lxImg.create(this, topBar, R.drawable.album_rec_nor, R.drawable.album_rec_sel, this);

        // 网格视图
        gridView = ViewFactory.createGrid(this, topBar);
        adapter = new MediaGridAdapter(this, gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setNumColumns(lgUtil.isLargeScreen(this) ? 6 : 4);

        // 设置初始状态
        setFileType(photoMode ? 0 : 1);
        // Runs after setFileType, so the filter applied when loading finishes already uses the
        // chosen type.
        loadMediaAsync();
    }

    @Override
    public void onLayoutChanged(float width, float height) {
        // The same sizing rule as the plain album: 9% of the height with a floor of 40, which
        // gives 64.8 at height=720.
        float btnSize = (height * 0.09f < 40 ? 40 : height * 0.09f);
        float btMarginTop = height * 0.060f;
        float space = height * 0.02f;

        // 左侧：返回按钮
        lgUtil.setViewFrameLayout(width * 0.065f, btMarginTop, btnSize, btnSize, returnBtn);

        // 中间：图片/录像类型切换 (居中对称)
        float typeBtnWidth = btnSize * 2; // 放大类型按钮
        float centerX = width / 2f;
        // Each type button is two buttons wide and they meet at the centre. For width=1280 and
        // btnSize=64.8, pic covers 510.4 to 640 and rec covers 640 to 769.6.
        lgUtil.setViewFrameLayout(centerX - typeBtnWidth, btMarginTop, typeBtnWidth, btnSize, picBtn);
        lgUtil.setViewFrameLayout(centerX, btMarginTop, typeBtnWidth, btnSize, recBtn);

        // 右侧：删除等按钮
        float selX = width - width * 0.065f - btnSize;
        lgUtil.setViewFrameLayout(selX, btMarginTop, btnSize, btnSize, selectAllBtn);

        // typeBtnWidth equals 2*btnSize, so this gives the same slot as in the plain album: 1038.4
        // for 1280x720, two gaps left of select-all.
        float deleteX = width - width * 0.065f - typeBtnWidth - space * 2;
        lgUtil.setViewFrameLayout(deleteX, btMarginTop, btnSize, btnSize, deleteBtn);

        // For 1280x720: 1280-83.2-194.4-43.2=959.2. The SD button ends at 1024, one gap (14.4)
        // left of delete.
        float sdCarX = width - width * 0.065f - btnSize * 3.0f - 3.0f * space;
        lgUtil.setViewFrameLayout(sdCarX, btMarginTop, btnSize, btnSize, sdCarBtn);

        // 网格区域
        float gdY = btMarginTop + btnSize;
        float gdH = height - gdY - space * 2;
        float gdW = width * 0.9f;
        lgUtil.setViewFrameLayout((width - gdW) / 2, gdY + space, gdW, gdH, gridView);
        gridView.setHorizontalSpacing((int) (gdH * 0.6 / 30));
        gridView.setVerticalSpacing((int) (gdH * 0.6 / 30));

        adapter.setThumbWidth(gdW);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String picPath = FileUtil.getDir(this, "LYHFPV PIC");
        String recPath = FileUtil.getDir(this, "LYHFPV REC");
        String sdPath = FileUtil.getDir(this, "LYHFPV SDCar");

        FileUtil.ensureDir(sdPath); // 确保SD目录存在

        // Depends on onInitViews having built the adapter and buttons already. The load started
        // there may still be running, so these states are set again when it finishes.
        updateDeleteButton(adapter.hasSelected());
        updateSelectAllButton(adapter.getCount());

        // The saved state, which is null on a first launch, is passed to the manager before it is
        // asked to connect.
        deviceManager.saveState(savedInstanceState);
        deviceManager.connect();
    }

    /**
     * 扫描目录，把扩展名匹配的文件加入列表
     */
    public int scanDirectory(String directoryPath, String source, List<MediaGridAdapter.MediaItem> itemList, String... fileTypes) {
        synchronized (this) {
            if (directoryPath == null) return -1;
            if (itemList == null) return -1;

            boolean isExist = exists(directoryPath);
            if (isExist) {
                File directory = new File(directoryPath);
                if (!directory.isDirectory()) {
                    // 不是文件夹路径
                    return -3;
                }

                File[] files = directory.listFiles();
                if (files == null) return -4;

                // Items keep the order in which listFiles returns them; nothing is sorted here.
                for (File file : files) {
                    String fileName = file.getName();
                    if (lgUtil.matchesExtension(fileName, fileTypes)) {
                        itemList.add(new MediaGridAdapter.MediaItem(file.getAbsolutePath()));
                    }
                }
                return 0;
            }
            // 文件夹路径 异常/不存在
            return -2;
        }
    }

    private static boolean exists(String path) {
        return FileUtil.exists(path);
    }

    // 加载所有图片和视频文件
    public int loadAllFiles(List<MediaGridAdapter.MediaItem> items) {
        // Clears the given list and fills it from both the picture and the recording folders. Both
        // use the same image and video extensions, so the type split is left to applyFilter. Scan
        // result codes are ignored, so any non-null list yields 0.
        if (items == null) return -1;
        items.clear();

        // 加载图片
        scanDirectory(FileUtil.getDir(this, "LYHFPV PIC"), "Album", items, "jpg", "jpeg", "png", "mp4", "mov", "avi");

        // 加载视频
        scanDirectory(FileUtil.getDir(this, "LYHFPV REC"), "Album", items, "jpg", "jpeg", "png", "mp4", "mov", "avi");

        // 加载Sd卡
        sdPathList.clear();
        // The SD folder always fills sdPathList, whichever list the caller passed in.
        scanDirectory(FileUtil.getDir(this, "LYHFPV SDCar"), "SD Card", sdPathList, "jpg", "jpeg", "png", "mp4", "mov", "avi");

        return 0;
    }

    // 设备连接状态为 Ed 时向设备发送请求
    @Override
    public void onStateChanged(BaseDevice device, BaseDevice.ConnState connState) {
        // Only the Ed state sends the request; every other state change is ignored here.
        if (connState == BaseDevice.ConnState.Ed) {
            device.requestFileList(3);
        }
    }

    @Override
    public void onFrame(BaseDevice device, lxPro.lgFrameInFo frameInfo) {

    }

    @Override
    public void onTypeChanged(DeviceManager.DeviceType newType) {

    }

    @Override
    public void onEvent(int event, UavDevice.UavEvent uavEvent) {

    }

    // 删除方法
    public void showDeleteConfirm() {
        lxPromitView pv = getPromitView();

        String title = getString(R.string.promitview_title);
        String conText = getString(R.string.tip_deletefile);
        String btCancel = getString(R.string.tip_NoBtn);
        String btConfirm = getString(R.string.tip_YesBtn);

        // The same confirm flow as the plain album: only Ok removes the selected items and then
        // leaves select mode.
        pv.show(title, conText, btCancel, btConfirm, -1L, new lxPromitView.ConfirmListener() {
            @Override
            public void onShow(lxPromitView confirmView, TextView mContentTextView) {
            }

            @Override
            public void onConfirm(lxPromitView confirmView, lxPromitView.ConfirmResult result) {
                    if (lxPromitView.ConfirmResult.Ok == result) {
                        confirmView.dismiss();
                        adapter.removeSelected();
                        updateSelectMode(false);
                    }
            }
        });
    }

    // 切换文件类型
    public void setFileType(int type) {
        // Re-selecting the current type does nothing, so the buttons and the filter are not
        // reapplied.
        if (fileType == type) return;
        fileType = type;

        picBtn.setSel(type == 0);
        recBtn.setSel(type == 1);

        // Uses the SD button's current selection, so switching type keeps the SD filter as it is.
        adapter.applyFilter(sdCarBtn.getSel(), type);
    }

    // 加载媒体列表
    public void loadMediaAsync() {
        final lxLoadView loadingView = getLoadView();
        // Without a load view nothing is scanned, and the lists stay empty.
        if (loadingView == null) return;
        // The 10-second timeout only shows a toast. It does not stop the scan, and the view is
        // still dismissed when the scan ends.
        loadingView.show("Loading...", 10000L, new lxLoadView.TimeoutListener() {//超时执行
            @Override
            public void onTimeout(lxLoadView loadV) {
                lgUtil.showToast(ActAlbumSd.this,"Time Out!");
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips the scan if the activity was already destroyed, because onDestroy sets
                // adapter to null.
                if (adapter == null) return;
                loadAllFiles(pathList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.dismiss();
                        // The activity may have been destroyed while the scan ran.
                        if (adapter == null) return;
                        // 直接加载所有文件，由适配器内部控制显示
                        adapter.setPrimaryItems(pathList);
                        // The adapter holds the same sdPathList object, so a later loadAllFiles
                        // clears and refills what it shows.
                        adapter.secondaryItems = sdPathList;
                        // 应用SD活动状态和文件类型过滤器
                        adapter.applyFilter(sdCarBtn.getSel(), fileType);
                        // 更新UI状态
                        updateSelectMode(false);
                        // 更新全选按钮状态 (基于当前筛选列表的项目数量)
                        updateSelectAllButton(adapter.getCount());
                    }
                });
            }
        }).start();
    }

    // SD卡按钮点击处理
    public void onSdCarToggle(boolean on) {
        // Any result other than 1 leaves the SD button and the filter unchanged.
        int  state = checkStoragePermission(true);
        if(state != 1) return;

        if (on) {
            LxProto.DevState st = deviceManager.getDevState();
            // -1 stands for no usable state: either the device is not connected or it has reported
            // no state.
            int sdState = (deviceManager.isConnected() && st != null)? st.getSdState(): -1;
            // Turning SD on needs a state with sdState 1 and a positive capacity. Otherwise a tip
            // is chosen by state (for example, 3 gives the formatting tip) and the toggle is
            // forced off.
            if(st == null ||  sdState != 1 || st.getSdCapacity() <= 0) {
                String tip = null;
                if(sdState == -1) tip = getString(R.string.ctrlview_NoSdCarInFoTip); // 没有SD卡 或 未知
                if (sdState == 0) tip = getString(R.string.ctrlview_NoSdCarInFoTip); // 没有SD卡 或 未知
                if (sdState == 2) tip = getString(R.string.ctrlview_SdCarUnknownTip);
                if (sdState == 3) tip = getString(R.string.ctrlview_SdCarFormatingTip);
                lgUtil.showToast(ActAlbumSd.this, tip);
                on = false;
            } else if(firstSdConnect) {
                if(deviceManager.isOpened() && deviceManager.setVideoRate(3) >= 0) {
                    firstSdConnect = false;
                }else {
                    on = false;
                    lgUtil.showToast(this,getString(R.string.plsConnect));
                }
            }
        }
        // Turning SD off skips every check and only updates the button and the filter.
        if(sdCarBtn != null) sdCarBtn.setSel(on);
        if(adapter != null) adapter.applyFilter(sdCarBtn.getSel(), fileType);
    }

    // 更新全选按钮状态
    public void updateSelectAllButton(int count) {
        // Enables select-all from the adapter's current count after filtering, not from the count
        // argument.
        boolean enable = adapter.getCount() > 0;
        selectAllBtn.setEnabled(enable);
        float alpha = enable ? 1.0f : 0.3f;
        selectAllBtn.setAlpha(alpha);
    }

    // 更新删除按钮状态
    public void updateDeleteButton(boolean enable) {
        deleteBtn.setEnabled(enable);
        float alpha = enable ? 1.0f : 0.3f;
        deleteBtn.setAlpha(alpha);
    }

    // 设置选择模式
    public void updateSelectMode(boolean selectMode) {
        // Also dims the delete button once the selection is empty, for example after a delete or
        // after leaving select mode.
        adapter.setSelectMode(selectMode);
        selectAllBtn.setImageResource(selectMode ? R.drawable.selbtn_sel : R.drawable.selbtn_nor);
        updateDeleteButton(adapter.hasSelected());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the adapter makes both the worker thread and its UI callback of loadMediaAsync
        // return early.
        adapter = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 202) {
            // Paths deleted in the preview are removed here. Null data passes null paths through.
            final String[] paths = data != null ? data.getStringArrayExtra("DelPaths") : null;
            adapter.removePaths(paths);
        }
    }

    @Override
    public void onStart() {
        ActivityHelper.onActivityStart(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager is resumed before the listeners are attached. onPause detaches them before
        // pausing it, so no callbacks reach a paused screen.
        deviceManager.resume();
        deviceManager.mStateListener = this;
        deviceManager.mFrameListener = this;
    }

    @Override
    public void onPause() {
        deviceManager.mStateListener = null;
        deviceManager.mFrameListener = null;
        deviceManager.pause();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v == returnBtn) {
            finish();
        } else if (v == deleteBtn) {
            if (adapter.hasSelected()) {
                showDeleteConfirm();
            } else {
                // The message follows the selected type, so any type other than 0 gets the
                // recordings message.
                Toast.makeText(this, fileType == 0 ? getString(R.string.tip_noSelPic) : getString(R.string.tip_noSelRec), Toast.LENGTH_SHORT).show();
            }
        } else if (v == selectAllBtn) {
            if(adapter.getCount() >0) {
                updateSelectMode(!adapter.getSelectMode());
            } else {
                Toast.makeText(this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
            }
        } else if (v == picBtn) {
            setFileType(0);
        } else if (v == recBtn) {
            setFileType(1);
        } else if (v == sdCarBtn) {
            // Asks for the opposite of the current state; onSdCarToggle may still refuse and keep
            // it off.
            onSdCarToggle(!sdCarBtn.getSel());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the filtered list the adapter is showing, as do the paths sent to
        // the preview.
        MediaGridAdapter.MediaItem item = (MediaGridAdapter.MediaItem) adapter.getItem(position);
        if (adapter.getSelectMode()) {
            item.selected = !item.selected;
            adapter.refreshItemView(item);
            updateDeleteButton(adapter.hasSelected());
        } else {
            Bundle bundle = null;
            try {
                bundle = new Bundle();
                bundle.putString("eCurSelItem", item.path);
                bundle.putSerializable("ePathListKey", adapter.getAllPaths());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 启动预览时，传入当前路径和路径列表
            lgUtil.startActivityClearTopForResult(ActAlbumSd.this, ActPhoto.class, bundle, 202);
        }
    }
}
