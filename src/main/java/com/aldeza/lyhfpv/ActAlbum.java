/*
 * Shows the pictures or recordings kept in one local folder in a grid, with the folder picked by
 * the "PHOTONAME" extra, and lets the user select and delete items or open one for preview.
 * onInitViews builds the top-bar buttons and the grid, onLayoutChanged sizes them in proportion to
 * the screen, and onCreate loads the file list into the MediaGridAdapter. Selection state lives in
 * the adapter, and the delete and select-all buttons are enabled or dimmed from it. Tapping an
 * item outside select mode starts ActPhoto with request code 202, and any paths it returns under
 * "DelPaths" are removed from the grid.
 */
package com.aldeza.lyhfpv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.lyhfpv.myview.lxImg;
import com.aldeza.lyhfpv.myview.lxPromitView;
import com.torsavik.ActPhoto;
import com.tools.lgUtil;

import java.util.List;

import unnamed.ActivityHelper;
import unnamed.AlbumLoader;
import unnamed.FileUtil;
import unnamed.ViewFactory;

public class ActAlbum extends ActBasic implements AdapterView.OnItemClickListener, View.OnClickListener {

    public lxImg returnBtn;
    public lxImg deleteBtn;
    public lxImg selectAllBtn;
    public GridView gridView;
    public MediaGridAdapter adapter;
    public ViewGroup topBar;
    public ImageView mediaTypeBtn;
    /**
     * Decides both the folder that onCreate scans and the icon drawn next to the return button.
     */
    public boolean photoMode = false;

    @Override
    public void onInitViews() {
        topBar = getContainerView(0);
        topBar.setVisibility(View.VISIBLE);
        topBar.setBackgroundColor(0xFF292933);

        // 默认是照片模式 (true)，如果传入 false 则是视频模式
        photoMode = getIntent().getBooleanExtra("PHOTONAME", true);

        returnBtn = lxImg.create(this, topBar, R.drawable.return_btn, R.drawable.return_btn_sel, this);
        // Only this view is made by ViewFactory rather than lxImg and gets no click listener here,
        // so it only shows the current mode.
        mediaTypeBtn = ViewFactory.createImage(this, topBar, (photoMode ? R.drawable.album_pic_nor : R.drawable.album_rec_nor), true);
        deleteBtn = lxImg.create(this, topBar, R.drawable.deletebtn_nor0, R.drawable.deletebtn_sel0, this);
        selectAllBtn = lxImg.create(this, topBar, R.drawable.selbtn_nor, R.drawable.selbtn_sel, this);

        gridView = ViewFactory.createGrid(this, topBar);
        adapter = new MediaGridAdapter(this, gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Large screens get 6 columns and others get 4; the spacing between cells is set later in
        // onLayoutChanged.
        gridView.setNumColumns(lgUtil.isLargeScreen(this) ? 6 : 4);
    }

    @Override
    public void onLayoutChanged(float width, float height) {
        float selX;
        float deleteX;
        // The button size is 9% of the height but never below 40; height=720 gives 64.8, while
        // height=400 gives 36, which is raised to 40.
        float btnSize = (height * 0.09f < 40 ? 40 : height * 0.09f);
        float btMarginTop = height * 0.060f;
        float space = height * 0.02f;
        lgUtil.setViewFrameLayout(width * 0.065f, btMarginTop, btnSize, btnSize, returnBtn);
        // The type icon starts one button width plus one gap to the right of the return button.
        float typeX = width * 0.065f + btnSize + space;
        lgUtil.setViewFrameLayout(typeX, btMarginTop, btnSize, btnSize, mediaTypeBtn);
        // Right-aligns select-all with the same 6.5% margin as the left edge; width=1280 and
        // btnSize=64.8 give 1280-83.2-64.8=1132.
        selX = width - width * 0.065f - btnSize;
        lgUtil.setViewFrameLayout(selX, btMarginTop, btnSize, btnSize, selectAllBtn);
        // Keeps two gaps between delete and select-all. For width=1280 and height=720
        // (btnSize=64.8, space=14.4): 1280-83.2-129.6-28.8=1038.4, so delete ends at 1103.2, which
        // is 28.8 short of select-all at 1132.
        deleteX = width - width * 0.065f - btnSize * 2 - space * 2;
        lgUtil.setViewFrameLayout(deleteX, btMarginTop, btnSize, btnSize, deleteBtn);
        float gdY = btMarginTop + btnSize;
        // The grid is shifted down by one gap and leaves one gap free below it. For height=720:
        // gdY=108, gdH=583.2, and the cell spacing is (int)(583.2*0.6/30)=11.
        float gdH = height - gdY - space * 2;
        float gdW = width * 0.9f;
        lgUtil.setViewFrameLayout((width - gdW) / 2, gdY + space, gdW, gdH, gridView);
        gridView.setHorizontalSpacing((int) (gdH * 0.6 / 30));
        gridView.setVerticalSpacing((int) (gdH * 0.6 / 30));

        // Called again on every layout change, so the adapter always gets the current grid width.
        adapter.setThumbWidth(gdW);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on onInitViews having created the adapter and buttons before this point, because
        // they are used below.
        List files;

        if (photoMode)
            files = AlbumLoader.listPictures(FileUtil.getDir(this, "LYHFPV PIC")); // PIC
        else
            files = AlbumLoader.listRecordings(FileUtil.getDir(this, "LYHFPV REC")); // REC

        // An empty or null result only shows a toast, and the list is still handed to the adapter
        // below.
        if (files == null || files.size() == 0) {
            Toast.makeText(this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
        }

        adapter.setItems(files);
        updateDeleteButton(adapter.hasSelected());
        // Select-all is disabled and dimmed to 30% opacity when nothing was loaded, matching how
        // the delete button is shown.
        boolean enable = adapter.getCount() > 0;
        selectAllBtn.setEnabled(enable);
        float alpha = enable ? 1.0f : 0.3f;
        selectAllBtn.setAlpha(alpha);
    }

    private void updateDeleteButton(boolean enable) {
        deleteBtn.setEnabled(enable);
        float alpha = enable ? 1.0f : 0.3f;
        deleteBtn.setAlpha(alpha);
    }

    /**
     * Switches the grid in or out of select mode and swaps the select-all icon to match. It then
     * re-reads the selection, because the delete button must follow it.
     */
    private void setSelectMode(boolean selectMode) {
        adapter.setSelectMode(selectMode);
        selectAllBtn.setImageResource(selectMode ? R.drawable.selbtn_sel : R.drawable.selbtn_nor);
        updateDeleteButton(adapter.hasSelected());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    private void showDeleteConfirm() {
        lxPromitView pv = getPromitView();

        String title = getString(R.string.promitview_title);
        String conText = getString(R.string.tip_deletefile);
        String btCancel = getString(R.string.tip_NoBtn);
        String btConfirm = getString(R.string.tip_YesBtn);

        // Only an Ok result acts; any other result leaves the dialog and the selection untouched
        // in this listener.
        pv.show(title, conText, btCancel, btConfirm, -1L, new lxPromitView.ConfirmListener() {

            @Override
            public void onShow(lxPromitView confirmView, TextView mContentTextView) {
            }

            @Override
            public void onConfirm(lxPromitView confirmView, lxPromitView.ConfirmResult result) {
                if (lxPromitView.ConfirmResult.Ok == result) {
                    confirmView.dismiss();
                    // Removes the selected items first, then leaves select mode, which also
                    // disables the delete button once no selection remains.
                    adapter.removeSelected();
                    setSelectMode(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == returnBtn) {
            finish();
        } else if (v == deleteBtn) {
            if (adapter.hasSelected()) {
                showDeleteConfirm();
            } else {
                Toast.makeText(this, photoMode ? getString(R.string.tip_noSelPic) : getString(R.string.tip_noSelRec), Toast.LENGTH_SHORT).show();
            }
        } else if (v == selectAllBtn) {
            if(adapter.getCount() >0) {
                setSelectMode(!adapter.getSelectMode());
            } else {
                Toast.makeText(this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaGridAdapter.MediaItem item = (MediaGridAdapter.MediaItem) adapter.getItem(position);
        if (adapter.getSelectMode()) {
            // In select mode a tap flips only this item's flag and redraws only its cell, then
            // re-evaluates whether delete is allowed.
            item.selected = !item.selected;
            adapter.refreshItemView(item);
            updateDeleteButton(adapter.hasSelected());
        } else {
            // The preview gets the tapped path and every path in the adapter. If filling the
            // bundle throws, the activity is still started with whatever bundle exists.
            Bundle bundle = null;
            try {
                bundle = new Bundle();
                bundle.putString("eCurSelItem", item.path);
                bundle.putSerializable("ePathListKey", adapter.getAllPaths());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 启动预览时，传入当前路径和路径列表
            lgUtil.startActivityClearTopForResult(ActAlbum.this, ActPhoto.class, bundle, 202);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 202) {
            // With no result data, paths stays null and is passed on unchanged.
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
        // Redraws the grid on every resume, including the return from the preview.
        adapter.notifyDataSetChanged();
    }
}
