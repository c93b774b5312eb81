/*
 * Screen that chooses between the photo album and the video album. Container 0 holds a back
 * button, two large buttons and a count label under each button. Every resume recounts the files
 * in the picture and recording folders and shows the totals. Tapping a button starts ActAlbum with
 * a boolean extra that tells it which kind to show.
 */
package com.aldeza.lyhfpv;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldeza.lyhfpv.myview.lxImg;
import com.tools.lgUtil;

import java.io.File;

import unnamed.ViewFactory;
import unnamed.FileUtil;

public class ActFTypeSel extends ActBasic implements View.OnClickListener {
    public ViewGroup topBar = null;
    public lxImg returnBtn = null;
    public lxImg photoBtn = null;
    public lxImg videoBtn = null;
    public TextView photoCountView = null;
    public TextView videoCountView = null;

    /**
     * Takes container 0 from ActBasic. The activity itself is passed as the click listener for all
     * three images.
     */
    @Override
    public void onInitViews() {
        this.topBar = getContainerView(0);
        this.topBar.setVisibility(View.VISIBLE);
        this.topBar.setBackgroundColor(0xFF292933);
        this.returnBtn = lxImg.create(this, this.topBar, R.drawable.return_btn, R.drawable.return_btn_sel, this);
        this.photoBtn = lxImg.create(this, this.topBar, R.drawable.sel_folder_phtot_btn_nor, R.drawable.sel_folder_phtot_btn_sel, this);
        this.videoBtn = lxImg.create(this, this.topBar, R.drawable.sel_folder_video_btn_nor, R.drawable.sel_folder_video_btn_sel, this);
        this.photoCountView = ViewFactory.createText(this, this.topBar, null, Color.WHITE, 0, null);
        this.videoCountView = ViewFactory.createText(this, this.topBar, null, Color.WHITE, 0, null);
    }

    /**
     * Sizes scale with the screen height. For example, with 2340x1080, gap is 129.6 and the return
     * button sits at x=2105.6, y=64.8 with a size of 129.6. btnSize is 432 and btnGap is 86.4, so
     * the photo button starts at x=651.6 and the video button at x=1256.4, both at y=324. The
     * labels start at y=604.8 with a height of 60.48 and a font size of about 42.3 px.
     */
    @Override
    public void onLayoutChanged(float width, float height) {
        float gap = height * 0.12f;
        lgUtil.setViewFrameLayout(width - gap * 3.0f / 2.0f - 40.0f, gap / 2.0f, gap, gap, this.returnBtn);
        float btnSize = height * 0.4f;
        float txtSize = btnSize * 0.14f;
        float centerX = width / 2.0f;
        float btnGap = btnSize / 5.0f;
        float leftX = (centerX - btnSize) - btnGap;
        float rightX = centerX + btnGap;
        float btnY = (height - btnSize) / 2.0f;
        lgUtil.setViewFrameLayout(leftX, btnY, btnSize, btnSize, this.photoBtn);
        lgUtil.setViewFrameLayout(rightX, btnY, btnSize, btnSize, this.videoBtn);
        float txtY = btnY + (0.65f * btnSize);
        lgUtil.setViewFrameLayout(leftX, txtY, btnSize, txtSize, this.photoCountView);
        lgUtil.setViewFrameLayout(rightX, txtY, btnSize, txtSize, this.videoCountView);
        this.photoCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize * 0.7f);
        this.videoCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize * 0.7f);
    }

    /**
     * Counts non-empty regular files ending in jpg, jpeg or png, creating the folder first if it
     * is missing. Any exception is caught and the count reached so far is returned. If listFiles
     * returns null, the loop throws at once and the count stays at 0.
     */
    public long countPhotoFiles() {
        long count = 0;
        try {
            String dirPath = FileUtil.getDir(this, "LYHFPV PIC");
            FileUtil.ensureDir(dirPath);
            for (File file : new File(dirPath).listFiles()) {
                if (file.isFile() && file.length() > 0 && lgUtil.matchesExtension(file.getName(), "jpg", "jpeg", "png")) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * This scan also deletes files. A video without a "<path>.pic" companion is removed and not
     * counted. Anything that is neither a non-empty video nor a jpg/png/jpeg/pic file is deleted,
     * including zero-length videos.
     */
    public long countVideoFiles() {
        long count = 0;
        try {
            String dirPath = FileUtil.getDir(this, "LYHFPV REC");
            FileUtil.ensureDir(dirPath);
            for (File file : new File(dirPath).listFiles()) {
                // A video counts only when it is a non-empty regular file and its "<path>.pic"
                // companion exists.
                if (file.isFile() && file.length() > 0 && lgUtil.matchesExtension(file.getName(), "mov", "mp4", "avi")) {
                    String videoPath = file.getAbsolutePath();
                    String thumbPath = videoPath + ".pic";
                    if (!FileUtil.exists(thumbPath)) {
                        FileUtil.delete(videoPath);
                    } else {
                        count++;
                    }
                } else if (!lgUtil.matchesExtension(file.getName(), "jpg", "png", "jpeg", "pic")) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * The PHOTONAME extra carries true for photos and false for videos.
     */
    public final void openAlbum(boolean isPhoto) {
        Intent intent = new Intent(this, ActAlbum.class);
        intent.putExtra("PHOTONAME", isPhoto);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view == this.returnBtn) {
            finish();
        } else if (view == this.photoBtn) {
            openAlbum(true);
        } else if (view == this.videoBtn) {
            openAlbum(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Counting runs on the main thread at every resume, so the labels reflect files added or
     * removed while another screen was showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.photoCountView.setText("" + countPhotoFiles());
        this.videoCountView.setText("" + countVideoFiles());
    }
}
