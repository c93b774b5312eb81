/*
 * Builds a help screen with a title, a back button and a vertical scroll of eight stacked images
 * whose names depend on a localized string. onInitViews creates the views in the first container
 * and picks the starting image number from languageOffsets. onLayoutChanged then sizes and places
 * every view from the page width and height. The back button closes the activity.
 */
package com.aldeza.lyhfpv;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldeza.lyhfpv.myview.lxImg;
import com.tools.lgUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ViewFactory;

public class ActHtml extends ActBasic implements View.OnClickListener {

	public ViewGroup rootView = null;
	public TextView titleView = null;
	public lxImg backButton = null;

	public ScrollView scrollView = null;

	public FrameLayout imageContainer = null;

	/**
	 * Filled in name order by onInitViews, and placed top to bottom in that same order by
	 * onLayoutChanged.
	 */
	public List<ImageView> imageViews = new ArrayList<ImageView>();

	// 语言对应的图片起始编号
	public final Map<String, Integer> languageOffsets = new HashMap<String, Integer>() {
		{
			// Each language gets eight consecutive numbers, matching the loop count of 8; for
			// example, "ja" uses m22_9 through m22_16.
			put("en", 1);
			put("ja", 9);
			put("fr", 17);
			put("de", 25);
			put("es", 33);
			put("it", 41);
		}
	};

	@Override
	public void onInitViews() {
		rootView = getContainerView(0);
		// Without a container, no views are built.
		if (rootView == null)
			return;

		rootView.setVisibility(View.VISIBLE);
		rootView.setBackgroundColor(0xff12222f);

		// 页面标题
		titleView = ViewFactory.createTextView(this, rootView, getString(R.string.act_help_btn), Color.WHITE,
				0, null);

		backButton = ViewFactory.createImageButton(this, rootView, false, R.drawable.top_icon_return,
				R.drawable.top_icon_return_sel, this);


		// scrollView
		scrollView = ViewFactory.createScrollView(this, rootView);

		// image容器
		imageContainer = ViewFactory.createFrameLayout(this, scrollView, FrameLayout.LayoutParams.MATCH_PARENT);
		imageContainer.removeAllViews();

		int startIndex = 0;
		// A value not in the map leaves startIndex at 0, so the images m22_0 to m22_7 are used.
		Integer offset = languageOffsets.get(getString(R.string.help_imgname));
		if(offset != null){
			startIndex = offset;
		}

		for (int i = 0; i < 8; i++) {
			// Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
			String imgName = String.format(Locale.ENGLISH, "m22_%d", startIndex +  i);
			imageViews.add(ViewFactory.createImage(this,
					imageContainer,
					lgUtil.getResIdByName(imgName),
					true));
		}

	}

	public boolean pendingLayout = false;

	@Override
	public void onLayoutChanged(float pw, float ph) {
		pendingLayout = false;

		scrollOffset = 0;
		// The margin is 2% of the shorter side.
		float margin = Math.min(pw, ph);

		margin *= 0.02f;
		// The header is capped at 120 px. For example, with 1080x1920, margin is 21.6, topH is 108,
		// and height is 140.4.
		float topH = Math.min(Math.min(pw, ph) * 0.1f, 120);

		float height = topH + margin * 1.5f;

		lgUtil.setViewFrameLayout(margin, 0, pw - margin * 2, height, titleView);

		//backButton
		lgUtil.setViewFrameLayout(0, 0, height, height, backButton);

		float y = 0 + height;
		// The scroll view fills from below the header to one margin above the bottom edge.
		lgUtil.setViewFrameLayout(0, y, pw, ph - y - margin, scrollView);

		lgUtil.setViewFrameLayout(0, 0, pw, FrameLayout.LayoutParams.WRAP_CONTENT, imageContainer);
		// Bottom padding of twice the header height lets the last image scroll clear of the bottom
		// edge.
		imageContainer.setPadding(0, 0, 0, (int) (height * 2));

		// Each image keeps a fixed aspect ratio; with pw 1080, each image is about 1605.9 px tall
		// and they start at y 0, 1605.9, 3211.8, and so on.
		float imagHeight = pw * 1.4869442f;
		float startY = 0;
		for (ImageView iv : imageViews) {
			lgUtil.setViewFrameLayout(0, startY, pw, imagHeight, iv);
			startY += imagHeight;
		}

		// With a height of 140.4, the title text is about 56.2 px.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);

	}



	public float downX = 0, downY = 0, scrollOffset = 0, lx = 0, ly = 0, velocity = 0, initSetY = -2;


	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
