/*
 * Shows a full-screen viewer for a list of media paths passed in the starting Intent. A pager
 * shows one item per path, and a top toolbar shows a position counter, the file time, and back,
 * delete, info and share buttons. onInitViews reads the extras and builds the views, and
 * onLayoutChanged sizes them from the layout size. onCreate loads the paths into the adapter and
 * opens the requested item, so it relies on onInitViews having run by the time super.onCreate
 * returns. After a confirmation dialog, delete removes the current page and records its path;
 * leaving through the back button or the back key returns those paths to the caller as the
 * DelPaths extra.
 */
package com.torsavik;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldeza.lyhfpv.ActBasic;
import com.aldeza.lyhfpv.MediaGridAdapter;
import com.aldeza.lyhfpv.R;
import com.aldeza.lyhfpv.myview.lxImg;
import com.aldeza.lyhfpv.myview.lxPromitView;
import com.tools.lgUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.ViewFactory;

public class ActPhoto extends ActBasic implements View.OnClickListener{
	public ViewGroup contentLayout;   
	public ViewGroup toolbarLayout;

	public static	SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
	public boolean hasBottomButtons = false;
	public String curSelItem = null;
	public String[] pathList = null;
	public boolean isLocalFile = true;  
	public ViewGroup topBar = null;
	public	TextView counterText;
	public TextView titleText = null;
	public lgPicViewPager viewPager = null;
	public PhotoAdapter adapter = null;
	/**
	 * Paths removed during this activity, without duplicates and in removal order; cleared in
	 * onCreate and returned by finishWithDeleted.
	 */
	public final List deletedPaths = new ArrayList<>();

	public PopupWindow infoPopup = null;

	public lxImg backButton;
	public lxImg deleteButton;
	public lxImg shareButton;
	public lxImg infoButton;
	
	public float bottomBarHeight = 0;
	public String sharePath = null;

	/**
	 * Keeps the counter and title in step with the page shown: page index 0 of 5 reads 1/5, and
	 * the title is the file time of that page's path.
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int pos) {
			if (adapter == null)
				return;
			String titleStr = String.format(Locale.ENGLISH, "%d/%d",
					pos + 1, adapter.getCount());
			String curPath = adapter.getPaths().get(pos);
			counterText.setText(titleStr);
			titleText.setText(MediaGridAdapter.formatFileTime(curPath));
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	};

	@Override
	public void onInitViews() {
		Intent intent = getIntent();
		// Missing extras fall back to defaults; with no Intent at all both flags are false and the
		// strings are null, although a missing isLocalFile key on a present Intent gives true.
		hasBottomButtons = intent != null && intent.getBooleanExtra("eHasBtmBtnKey", false);
		curSelItem = intent == null ? null : intent.getStringExtra("eCurSelItem");
		pathList = intent == null ? null : intent.getStringArrayExtra("ePathListKey");
		isLocalFile = intent != null && intent.getBooleanExtra("eIsLocadFile", true);
		
		contentLayout = getContainerView(0); 
		contentLayout.setVisibility(View.VISIBLE);
		contentLayout.setBackgroundColor(Color.BLACK);

		toolbarLayout = getContainerView(1);
		toolbarLayout.setVisibility(View.VISIBLE);

    	// The pager fills the content container, and the adapter is attached here but gets its
    	// data only in onCreate.
    	viewPager = lgPicViewPager.create(this,contentLayout);
		adapter = new PhotoAdapter(this);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this.pageChangeListener);

        adapter.listener = new PhotoAdapter.PhotoListener() {
        };
		// Toolbar views are added in this order; 0x20ffffff gives the bar a faint white tint with
		// low alpha.
		topBar = ViewFactory.createContainer(this,toolbarLayout,0x20ffffff);
		
		counterText = ViewFactory.createTextView(this,toolbarLayout,null,Color.WHITE, -1,null);
		titleText = ViewFactory.createTextView(this,toolbarLayout,null,Color.WHITE, 0,null);

		backButton = lxImg.create(this,toolbarLayout, R.drawable.return_btn,R.drawable.return_btn_sel,this);
		deleteButton = lxImg.create(this,toolbarLayout, R.drawable.deletebtn_nor,R.drawable.deletebtn_sel,this);
		infoButton = lxImg.create(this,toolbarLayout, R.drawable.fileinfor_nor,R.drawable.fileinfor_sel,this);
		shareButton = lxImg.create(this,toolbarLayout, R.drawable.forwardbtn_nor,R.drawable.forwardbtn_sel,this);
	}

	@Override
	public void onLayoutChanged(float layoutWidth, float layoutHeight) {
		float minSize = Math.min(layoutWidth, layoutHeight);
		float separation = minSize * 0.025f;
		float itemSize = minSize * 0.11f;
		bottomBarHeight = itemSize;

		float posX = 0;
		float posY = 0;
		float width = layoutWidth;
		float height = itemSize;
		lgUtil.setViewFrameLayout(posX,posY,width,height,this.topBar);

		posX = 0+separation;
		posY = 0;
		width = itemSize;
		height = itemSize;
		lgUtil.setViewFrameLayout(posX,posY,width,height,this.backButton);
		
		posX = 0+separation+itemSize+separation;
		posY = 0;
		width = itemSize*3;
		height = itemSize;
		lgUtil.setViewFrameLayout(posX,posY,width,height, this.counterText);

		// The title covers the full bar width, overlapping the counter and buttons placed in the
		// same bar.
		posX = 0;
		posY = 0;
		width = layoutWidth;
		height = itemSize;
		lgUtil.setViewFrameLayout(posX,posY,width,height, this.titleText);
		
		posX = layoutWidth -itemSize-separation;
		posY = 0;
		width = itemSize;
		height = itemSize;
		lgUtil.setViewFrameLayout(posX,posY,width,height, this.deleteButton);
		
		// Info and share step left from delete by one item width each, with no gap between them.
		posX  -= width;
		lgUtil.setViewFrameLayout(posX,posY,width,height, this.infoButton);		
		
		posX  -= width;
		lgUtil.setViewFrameLayout(posX,posY,width,height, this.shareButton);

		posX = 0;
		posY = 0;
		width = layoutWidth;
		height =layoutHeight;
		// The pager takes the full layout, so the toolbar overlays the top of the picture.
		lgUtil.setViewFrameLayout(posX,posY,width,height,viewPager);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize*0.4f);
		counterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize * 0.4f);
	}
	
	/**
	 * Drops the page on screen and updates the counter, title and buttons; a path is recorded only
	 * once even if it is removed twice.
	 */
	public final void removeCurrentPage() {
        if (viewPager == null) return;
        int curPos = viewPager.getCurrentItem();

        String deletedPath = adapter.getPath(curPos);
        if (!deletedPaths.contains(deletedPath)) {
            deletedPaths.add(deletedPath);
        }

        adapter.removeAt(curPos);
        // Setting the adapter again makes the pager rebuild its pages from the shortened list.
        viewPager.setAdapter(adapter);

        int count = adapter.getCount();
        if (count > 0) {
            // Removing the last page moves back one: with 3 pages, deleting index 2 leaves count
            // 2, curPos becomes 1 and the counter reads 2/2.
            if (curPos >= count) curPos = count - 1;
            viewPager.setCurrentItem(curPos);
            String curPath = adapter.getPaths().get(curPos);
            if (counterText != null) {
                counterText.setText((curPos + 1) + "/" + count);
            }
            if (titleText != null) {
                titleText.setText(MediaGridAdapter.formatFileTime(curPath));
            }
        } else {
            // With no pages left the bar shows 0/0, and the delete, info and share buttons are
            // disabled below.
            if (counterText != null) counterText.setText("0/0");
            if (titleText != null) titleText.setText("");
        }

        setBottomButtonsEnabled(count > 0);
    }

    public final void finishWithDeleted() {
        Intent result = new Intent();
        // The list is copied into a String array; an empty array is sent when nothing was removed.
        String[] delArr = (String[]) deletedPaths.toArray(new String[0]);
        result.putExtra("DelPaths", delArr);
        setResult(RESULT_OK, result);
        finish();
    }

	/**
	 * Images (jpeg, jpg, png, gif) go through shareImages and videos (mov, mp4, avi, 3gp) through
	 * shareVideo. Any other extension keeps result at -1, so, like any non-zero return, it shows
	 * the failure toast.
	 */
	public final void shareCurrent(String path) {
		if (adapter == null || viewPager == null) return;
		if (TextUtils.isEmpty(path)) return;
		sharePath = path;
		int curPos = viewPager.getCurrentItem();

		int result = -1;
		if(lgUtil.matchesExtension(path,"jpeg","jpg","png","gif")) {
			ArrayList<String> files = new ArrayList<>();
			files.add(path);
			result = lgUtil.shareImages(this, files, getString(R.string.AlbumChooserTitle_ShareImg),50);
		}
		else if (lgUtil.matchesExtension(path,"mov","mp4","avi","3gp"))
			result = lgUtil.shareVideo(this,path,getString(R.string.AlbumChooserTitle_ShareRec));
		if(result != 0){
			lgUtil.showToast(this,getString(R.string.ShowMsg_Fail));
		}
	}

	public final void setBottomButtonsEnabled(boolean enabled) {
		deleteButton.setEnable(enabled);
		infoButton.setEnable(enabled);
		shareButton.setEnable(enabled);
	}

	/**
	 * Builds a popup describing the file: name, pixel size, byte size, times, video details and
	 * folder. Nothing is shown when the path is empty, does not name an existing regular file, or
	 * the toolbar does not exist yet.
	 */
	public final void showFileInfo(String path) {
		File f = null;
		if (!TextUtils.isEmpty(path))
			f = new File(path);
		if (this.toolbarLayout == null)
			return;
		if (f == null || !f.isFile() || !f.exists())
			return;

		DisplayMetrics wdm = this.getResources().getDisplayMetrics();
		float ww = wdm.widthPixels;
		float wh = wdm.heightPixels;

		// The popup is half the screen height and twice as wide as it is tall; on a 2340x1080
		// landscape screen that is 1080x540, with a 54 px padding unit.
		float ph = wh * 0.5f;
		float pw = ph * 1000 / 500;

		float fpxs = ph * 0.1f;
		int padding = (int) fpxs;

		ViewGroup content = (FrameLayout) getLayoutInflater()
				.inflate(R.layout.lx_confirm_window, null);
		TextView tv = new TextView(this);
		content.addView(tv);

		tv.setVerticalScrollBarEnabled(true);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance()); 

		tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL); 
		tv.setTextColor(Color.WHITE);
		// setTextSize without a unit takes scaled pixels, so 54 * 0.33 gives 17.82 sp.
		tv.setTextSize(fpxs * 0.33f);
		tv.setPadding(padding, padding/2, padding, padding / 2);
		tv.setLineSpacing(fpxs, 0.25F);

		float posX = 0;
		float posY = 0;
		float width = pw;
		float height = ph;
		lgUtil.setViewFrameLayout(posX,posY,width,height,tv);
		lgUtil.setRoundedBackground(0x80000000, 2, Color.WHITE,ph * 0.05f,tv);

		String videoDur = null;
		String infoStr;
		
		try {
			String widthStr = "0";
			String heightStr = "0";

			// Only the bounds are decoded, so width and height are read without loading pixels;
			// gif and other unlisted types keep 0x0.
			if (lgUtil.matchesExtension(path, "jpg","png","jpeg")){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				widthStr  = opts.outWidth+"";
				heightStr = opts.outHeight+"";
				
			}
			else if (lgUtil.matchesExtension(path, "mov","avi","mp4")){
				MediaMetadataRetriever retr = null;
				String videoWidth = null;
				String videoHeight = null;
				String length = null;
				String rate = null;
				String mimeType = null;
				try {
					retr = new MediaMetadataRetriever();
					retr.setDataSource(f.getAbsolutePath());
					videoWidth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					videoHeight = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					length = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					rate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
					mimeType = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Released after a failed read too.
					try { if (retr != null) retr.release(); } catch (Exception ignored) { }
				}
				// Missing metadata shows as 0 rather than null in the text.
				if (videoWidth == null)
					videoWidth = "0";
				if (videoHeight == null)
					videoHeight = "0";
				int duration = 0;
				// Duration metadata is in milliseconds: 125400 becomes 125 s, shown as 02:05. A
				// value that does not parse throws to the outer catch, which leaves the text view
				// empty while the popup still opens.
				if (length != null) {
					duration = Integer.parseInt(length);
					duration /= 1000;
				}
				int min_dur = duration / 60;
				int sec_dur = duration % 60;
				int bitRate = 0;
				if(rate != null){
					bitRate = Integer.parseInt(rate);
				}
				videoDur =  getString(R.string.album_file_info_videoDur)
						+ String.format(Locale.ENGLISH, "%02d:%02d", min_dur, sec_dur)
						+ "\n"
						+ getString(R.string.album_file_info_bitrate)+ lgUtil.formatSizeBinary(bitRate)
						+ "/s\n"
						+ getString(R.string.album_file_info_mimetype)+ (mimeType == null? "*":mimeType)
						+ "\n";
				widthStr= videoWidth;
				heightStr = videoHeight;
			}
			
			String createTimeStr = null;
			String lastModStr = null;
			// Creation time is read only on API 26 and later, through java.nio; earlier levels
			// show only the modification time and leave out the creation line.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
				java.nio.file.Path path2 = f.toPath();
				BasicFileAttributeView basicview = Files.getFileAttributeView(path2, BasicFileAttributeView.class,LinkOption.NOFOLLOW_LINKS);
				BasicFileAttributes attr = basicview.readAttributes();
				createTimeStr = lgUtil.formatTimestamp(null,attr.creationTime().toMillis());
				lastModStr = lgUtil.formatTimestamp(null,attr.lastModifiedTime().toMillis());
			}else{
				lastModStr = lgUtil.formatTimestamp(null,f.lastModified());
			}
			
			infoStr = getString(R.string.album_file_info_fname)
					+ f.getName()
					+ "\n"
					+ getString(R.string.album_file_info_fwh)
					+ widthStr
					+ "x"
					+ heightStr
					+ "\n"
					+ getString(R.string.album_file_info_fsize)
					+ lgUtil.formatSizeShort(f.length())
					+ "\n"
					+ (createTimeStr == null ? "": getString(R.string.album_file_info_fctime) + createTimeStr + "\n")
					+ getString(R.string.album_file_info_fmtime) +lastModStr
					+ "\n"
					+ (videoDur != null ? videoDur : "") 
					+ getString(R.string.album_file_info_fpath) +f.getParent()
					+ "\n";
			tv.setText(infoStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The popup is built and shown even when filling in the text failed.
		this.infoPopup = new PopupWindow(content, (int) pw, (int) ph);

		// A transparent background together with focus and outside touch lets a tap outside the
		// popup dismiss it.
		this.infoPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		this.infoPopup.setFocusable(true);
		this.infoPopup.setOutsideTouchable(true);
		this.infoPopup.update();
		
		this.infoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
		// 使窗口在屏幕中居中显示
		infoPopup.showAsDropDown(this.toolbarLayout,(int)(ww - pw)/2,(int)(-wh+(wh-ph)/2f));
	}
	
	@Override
	public void onBackPressed() {
		finishWithDeleted();
	}

	@Override
	public void onClick(View v) {
		// The back button and the system back key both leave through finishWithDeleted, so the
		// caller gets the removed paths either way.
		if (v == backButton) {
			finishWithDeleted();
		} else if (v == deleteButton) {
			// Delete asks first; the page is removed only when the dialog reports Ok, and the
			// dialog is dismissed before removal.
			this.getPromitView().show(
					getString(R.string.promitview_title),
					getString(R.string.tip_deletefile), getString(R.string.tip_NoBtn),
					getString(R.string.tip_YesBtn),
					-1L, new lxPromitView.ConfirmListener() {
						public void onShow(lxPromitView dialog, TextView dialogText) {

						}
						public void onConfirm(lxPromitView dialog, lxPromitView.ConfirmResult result) {
							if (lxPromitView.ConfirmResult.Ok == result) {
								dialog.dismiss();
								ActPhoto.deleteCurrent(ActPhoto.this);
							}
						}
					});
		} else if (v == this.infoButton) {
			// Info and share act on the path of the page currently shown.
			int curPos = viewPager.getCurrentItem();
			String path = adapter.getPath(curPos);
			showFileInfo(path);
		} else if (v == this.shareButton) {
			int curPos = viewPager.getCurrentItem();
			String path = adapter.getPath(curPos);
			shareCurrent(path);
		}
	}

	public static  void deleteCurrent(ActPhoto act){
		act.removeCurrentPage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Earlier removals are cleared so that the result holds only those made since this
		// creation.
		deletedPaths.clear();

		if(pathList != null && pathList.length > 0) {
			adapter.setData(Arrays.asList(pathList), null);
			// The requested item is looked up by path. A negative index, e.g. when it is not in
			// the list, opens the first item, and the upper clamp keeps the index inside the
			// array.
			int pos = adapter.indexOf(curSelItem);

			if (pos < 0) {
				pos = 0;
			} else if (pos >= pathList.length) {
				pos = pathList.length - 1;
			}

			counterText.setText((pos + 1) + "/" + pathList.length);
			titleText.setText(MediaGridAdapter.formatFileTime(pathList[pos]));
			viewPager.setCurrentItem(pos);
		}

		// The delete, info and share buttons start disabled when there is nothing to show.
		setBottomButtonsEnabled(adapter.getCount() > 0);
	}

	@Override public void onDestroy(){
		lgUtil.cancelToast();
		super.onDestroy();
	}
	
}
