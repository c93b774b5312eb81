/*
 * Builds and lays out a flight control overlay: two touch sticks, a drag path pad, scale and
 * gimbal sliders, a button column on each side, a pop-out row of mode buttons, a recording timer
 * and an SD card status pill. Touches arrive through onClick and the slider and path callbacks,
 * which update button selection and are passed to controlListener; for several modes its boolean
 * answer decides whether the switch happens, and the results are read back through the getters.
 * setLayoutParams drives all layout, choosing landscape or portrait from the aspect ratio, and
 * runs only once init has raised ready. A background thread started in init polls every 5 ms and
 * releases held buttons and the up/down pulse, sharing upDownFlag, xyRollFlag and threadState with
 * the UI thread until resetControls stops it.
 */
package com.aldeza.lyhfpv.lxCtrlView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldeza.lyhfpv.R;
import com.aldeza.lyhfpv.myview.lxBtn;
import com.aldeza.lyhfpv.myview.lxHraeSlider;
import com.aldeza.lyhfpv.myview.lxPathView;
import com.aldeza.lyhfpv.myview.lxPtzSlider;
import com.aldeza.lyhfpv.myview.lxSclSlider;
import com.calvadex.LxProto;
import com.tools.lgUtil;

import java.util.Locale;

import unnamed.PrefStore;
import unnamed.SdIconSpan;
import unnamed.ViewAnimator;
import unnamed.ViewFactory;

/**
 * Acts as its own listener for every button, both sticks, the scale and PTZ sliders and the path
 * pad, so all input is sorted by identity checks in the callbacks below.
 */
public class lxUavCtrlView extends lxBasicView implements lxPtzSlider.OnChangeListener, lxSclSlider.OnChangeListener,
        lxHraeSlider.OnChangeListener, lxPathView.OnDragListener, View.OnClickListener
{

    public Context context = null;
    /**
     * Watchdog thread lifecycle: 0 when no loop runs, 1 while the loop in init runs, 2 once
     * resetControls asks it to stop; the thread itself writes 0 on exit. It is volatile because
     * both the UI thread and the watchdog read and write it.
     */
    public volatile int threadState = 0;
    public FrameLayout sideLayout;
    public FrameLayout videoLayout;
    public FrameLayout mainLayout;
    public lxSclSlider sclSlider;
    public lxBtn onoffBtn;
    public lxBtn folderBtn;
    public lxBtn mvBtn;
    public lxBtn exitBtn;
    public lxBtn upDownBtn;
    public lxBtn moreBtn;
    public lxBtn stopBtn;
    public lxBtn speedBtn;
    public lxBtn screenshotBtn;
    public lxBtn recordBtn;
    public lxBtn swCamBtn;
    public lxBtn fbCamBtn;
    public lxBtn hvCamBtn;
    public lxBtn rollBtn;
    /**
     * Path pad output, each axis within ±0.4 after onPathDrag; zeroed whenever path mode or flight
     * mode changes.
     */
    public final PointF pathPercent = new PointF(0, 0);
    public boolean upDownFlag;      //升降按钮，以防误触
    public lxBtn sclBtn;
    public lxBtn vr3DBtn;
    public lxBtn mirrorBtn;
    public lxBtn gyoBtn;
    public lxBtn gyoCheckBtn;
    public lxBtn headlessBtn;
    public lxHraeSlider trSlider;
    public lxHraeSlider eaSlider;

    public lxBtn personFlowBtn;
    public lxBtn palmBtn;
    public lxBtn gestureBtn;
    public lxPathView pathView;
    /**
     * Size taken from the last setLayoutParams call; every layout method derives positions from
     * these two values.
     */
    public float viewWidth = 0;
    public float viewHeight = 0;
    /**
     * Subtracted from the height given to the sticks in setCtrlUdrlRLmode; nothing in this class
     * changes it from 0.
     */
    public float topOffset = 0;
    /**
     * Record the stick area size used by the last setCtrlUdrlRLmode call.
     */
    public float lastWidth = 0;
    public float lastHeight = 0;
    public TextView recordTimeText;

    public TextView sdInfoText = null;
    /**
     * unitSize, textTop and textRight are set by the landscape or portrait layout and place the SD
     * pill; updateDevState does nothing while unitSize is still 0.
     */
    public float unitSize = 0f;
    public float textTop = 0f;
    public float textRight = 0;

    public lxBtn speakerBtn;
    public TextView speakerText;

    public lxBtn sceneCamBtn;

    /**
     * Speed step 0, 1 or 2, kept in range by setSpeedLevel.
     */
    public int speedLevel;
    public lxBtn pathBtn;
    /**
     * Pending roll direction: 0 none, ±1 from the stick's X axis, ±2 from its Y axis. Written on
     * the UI thread by onHraeSliderChanged and by releaseBtn's posted runnable, and read by the
     * watchdog, hence volatile.
     */
    public volatile int xyRollFlag;
    /**
     * Raised at the end of init; setLayoutParams skips all layout until then, so it never
     * positions views that do not exist yet.
     */
    public boolean ready;

    public lxPtzSlider ptzSlider;
    public lxBtn ptzBtn;


    /**
     * Each constructor finishes by calling init, which builds the whole view tree and starts the
     * watchdog.
     */
    public lxUavCtrlView(Context context)
    {
        super(context);
        init(context);
    }

    public lxUavCtrlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public lxUavCtrlView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Clamps to [-1, 1]; NaN fails both comparisons and is returned unchanged.
     */
    private float clampUnit(float value)
    {
        if (value < -1f) return -1f;
        if (value > 1f) return 1f;
        return value;
    }

    /**
     * Order matters: setOnoffBtnState touches buttons made by both initButtons and
     * initRightButtons, so it runs after both, and ready is raised last so setLayoutParams only
     * lays out a complete tree.
     */
    private void init(Context context)
    {
        this.context = context;
        // A colour of 0 is fully transparent, so only the child views draw.
        setBackgroundColor(0x0);
        initButtons();
        initRecordText();
        initRightButtons();
        setOnoffBtnState(false);
        // releases held buttons once their hold time has passed
        new Thread(new Runnable() {
            @Override
            public void run() {
                // upDownTime and the one-element arrays hold the last time each button was seen
                // released. Arrays are used so checkHoldTimeout can update the caller's timestamp
                // in place.
                long upDownTime = 0;
                long now;
                long[] stopTime = new long[]{0},rollDirTime = new long[]{0},
                        rollNoDirTime = new long[]{0},gyoCheckTime = new long[]{0};
                // The thread marks itself running; resetControls only acts once this is 1.
                threadState = 1;
                while (threadState == 1) {
                    try {
                        // The 5 ms tick bounds how late a release can fire past its timeout.
                        Thread.sleep(5);
                    } catch (InterruptedException interruptedException) {
                        // An interrupt ends the loop the same way a stop request from
                        // resetControls does.
                        break;
                    }
                    now = System.currentTimeMillis();
                    // upDownFlag works as a pulse. It stays true for 1200 ms after
                    // setUpDownBtnState raises it and is then cleared here. upDownTime follows the
                    // clock while the flag is false, so the 1200 ms count starts when the flag is
                    // raised.
                    if( upDownFlag ){
                        if( (now-upDownTime)>1200){
                            upDownFlag = false;
                        }
                    }
                    else upDownTime = now;
                    // stopBtn is released once it has stayed selected for more than 1200 ms.
                    checkHoldTimeout(stopBtn, stopTime, 1200);
                    // While a roll direction is pending, the 3000 ms timer is held at the current
                    // time. rollDirTime last moved while no roll was pending, so rollBtn is released 500 ms
                    // after the direction was set. Releasing it also resets xyRollFlag to 0.
                    if( xyRollFlag!=0 ){
                        rollNoDirTime[0] = now;
                        checkHoldTimeout(rollBtn, rollDirTime, 500);
                    }
                    else rollDirTime[0]=now;
                    // With no direction pending, rollBtn stays selected at most 3000 ms before it
                    // is released.
                    checkHoldTimeout(rollBtn, rollNoDirTime, 3000);
                    // gyoCheckBtn is likewise released after more than 1200 ms selected.
                    checkHoldTimeout(gyoCheckBtn, gyoCheckTime, 1200);
                }
                // Reset to 0 so a later resetControls sees no running thread and does nothing.
                threadState = 0;
            }
        }).start();
        // Starts with swCamBtn deselected, which also restores the mirror state stored for that
        // camera and enables gesture unless hvCamBtn is selected.
        setHeadlessBtnState(false);
        ready = true;
    }

    /**
     * Child order sets drawing order, since a FrameLayout draws later children on top: sclSlider
     * lies under mainLayout, videoLayout with the path pad and both sticks lies under every button
     * of mainLayout, and ptzSlider, added to this view after mainLayout, draws above the buttons.
     * Because the sticks and the path pad live inside videoLayout, hiding videoLayout hides all
     * three together.
     */
    private void initButtons()
    {
        // The scale slider reports through onSclChanged and stays hidden until sclBtn opens it.
        sclSlider = createSclSlider(context, this);
        sclSlider.listener = this;
        sclSlider.setVisibility(View.GONE);
        mainLayout = createLayout(context,this,0x0);
        videoLayout = createLayout(context,mainLayout,0x0);
        pathView = createPathView(context,videoLayout,this);
        trSlider = createHraeSlider(context, videoLayout, 0f, 100f, this);
        trSlider.setAlpha(0.6f);
        eaSlider = createHraeSlider(context, videoLayout, 0f, 100f, this);
        eaSlider.setAlpha(0.6f);
        exitBtn = createButton(context, mainLayout, false, this, R.drawable.btn_exit, R.drawable.btn_exit_pre);
        swCamBtn = createButton(context, mainLayout, true, this, R.drawable.btn_qiehuan, R.drawable.btn_qiehuan_pre);
        folderBtn = createButton(context, mainLayout, false, this, R.drawable.btn_folder, R.drawable.btn_folder_pre);
        upDownBtn = createButton(context, mainLayout, true, this, R.drawable.btn_rising, R.drawable.btn_landing);
        moreBtn = createButton(context, mainLayout, true, this, R.drawable.btn_menu, R.drawable.btn_menu_pre);
        // Starts on the first of the three images that setSpeedLevel cycles through.
        speedBtn = createButton(context, mainLayout, false, this, R.drawable.btn_speed_30, R.drawable.btn_speed_30);
        screenshotBtn = createButton(context, mainLayout, false, this, R.drawable.btn_screenshots, R.drawable.btn_screenshots_pre);
        recordBtn = createButton(context, mainLayout, true, this, R.drawable.btn_video, R.drawable.btn_video_pre);
        onoffBtn = createButton(context, mainLayout, true, this, R.drawable.btn_flight_mode, R.drawable.btn_flight_mode_pre);
        stopBtn = createButton(context, mainLayout, true, this, R.drawable.btn_stop, R.drawable.btn_stop_pre);
        rollBtn = createButton(context, mainLayout, true, this, R.drawable.roll360_nor, R.drawable.roll360_sel);
        mvBtn = createButton(context, mainLayout, false, this, R.drawable.btn_mv, R.drawable.btn_mv_pre);

        hvCamBtn = createButton(context, mainLayout, false, this, R.drawable.btn_hvcam_nor, R.drawable.btn_hvcam_sel);
        sceneCamBtn = createButton(context, mainLayout, false, this, R.drawable.btn_scene_nor, R.drawable.btn_scene_sel);
        fbCamBtn = createButton(context, mainLayout, false, this, R.drawable.btn_fbcam_nor, R.drawable.btn_fbcam_sel);

        // The gimbal button and slider start hidden; setPtzBtnVsbState reveals the button and
        // setPtzVisible the slider.
        ptzBtn = createButton(context, mainLayout, true, this, R.drawable.ptz_btn_nor, R.drawable.ptz_btn_sel);
        ptzSlider = createPtzSlider(context, this);
        ptzSlider.listener = this;
        ptzSlider.setVisibility(View.GONE);

        speakerBtn = createButton(context, mainLayout, false, this, R.drawable.btn_speeker, R.drawable.btn_speeker_pre);
        // Uses text colour 0xFFFF6666 and no click listener; setSpkerBtnState shows it only while
        // speakerBtn is selected.
        speakerText = ViewFactory.createTextView(context,mainLayout,context.getString(R.string.spechText),0xFFFF6666,0,null);
        speakerText.setVisibility(View.GONE);
        // Several optional controls start hidden; later calls such as setPtzBtnVsbState and
        // updateFbCamBtnVisible reveal them.
        ptzBtn.setVisibility(View.GONE);
        speakerBtn.setVisibility(View.GONE);
        sceneCamBtn.setVisibility(View.GONE);
        fbCamBtn.setVisibility(View.GONE);
        pathView.setVisibility(GONE);
        // A tap reports code 0 and a long press code 1 to onSdInfoClick; the long press returns
        // true, so it is consumed and no tap follows it.
        sdInfoText = ViewFactory.createTextView(context, mainLayout, "", Color.WHITE, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlListener != null) {
                    controlListener.onSdInfoClick(lxUavCtrlView.this, 0);
                }
            }
        });
        sdInfoText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (controlListener != null) {
                    controlListener.onSdInfoClick(lxUavCtrlView.this, 1);
                }
                return true;
            }
        });
        sdInfoText.setVisibility(View.GONE);
    }

    /**
     * Creates a button with the given normal and selected drawables, routes its clicks to listener
     * and adds it as the last child of layout; bCanSel goes unchanged to setImages.
     */
    private lxBtn createButton(Context context, FrameLayout layout, boolean bCanSel, View.OnClickListener listener, int nNorBkgId, int nSelBkgId)
    {
        lxBtn btn = new lxBtn(context);
        btn.setImages(false, bCanSel, nNorBkgId, nSelBkgId);
        btn.setOnClickListener(listener);
        layout.addView(btn);
        return btn;
    }

    /**
     * Adds an empty FrameLayout with the given background colour as the last child of layout.
     */
    private FrameLayout createLayout(Context context, FrameLayout layout, int color)
    {
        FrameLayout fl = new FrameLayout(context);
        fl.setBackgroundColor(color);
        layout.addView(fl);
        return fl;
    }

    private lxSclSlider createSclSlider(Context context, FrameLayout layout)
    {
        lxSclSlider view = new lxSclSlider(context);
        layout.addView(view);
        return view;
    }

    public final lxPtzSlider createPtzSlider(Context context, FrameLayout layout)
    {
        lxPtzSlider view = new lxPtzSlider(context);
        layout.addView(view);
        return view;
    }

    private lxPathView createPathView(Context context, FrameLayout layout, lxPathView.OnDragListener l)
    {
        lxPathView view = new lxPathView(context);
        view.listener = l;
        layout.addView(view);
        return view;
    }

    /**
     * Both axes of each stick span 0 to 100, both sticks get the same offset, and the caller
     * becomes the change listener.
     */
    private lxHraeSlider createHraeSlider(Context context, FrameLayout layout, float fmin, float fmax, lxHraeSlider.OnChangeListener listener) {
        lxHraeSlider view = new lxHraeSlider(context);
        view.setRangeX(fmin,fmax);
        view.setRangeY(fmin,fmax);
        view.setOfst(new lxHraeSlider.Offset(0f,0.35f));
        view.listener = listener;
        layout.addView(view);
        return view;
    }

    /**
     * Builds the pop-out row that moreBtn toggles. sideLayout is the last child added to this
     * view, so the row draws above every other control.
     */
    private void initRightButtons()
    {
        sideLayout = createLayout(context, this, 0x0);
        palmBtn = createButton(context, sideLayout, true, this, R.drawable.bg_palm, R.drawable.bg_palm_pre);
        pathBtn = createButton(context, sideLayout, true, this, R.drawable.bg_trail, R.drawable.bg_trail_pre);
        vr3DBtn = createButton(context, sideLayout, true, this, R.drawable.btn_vr, R.drawable.btn_vr_pre);
        mirrorBtn = createButton(context, sideLayout, true, this, R.drawable.btn_rev, R.drawable.btn_rev_pre);
        gyoBtn = createButton(context, sideLayout, true, this, R.drawable.btn_inverted_image, R.drawable.btn_inverted_imagepre);
        gyoCheckBtn = createButton(context, sideLayout, true, this, R.drawable.btn_gyocheck, R.drawable.btn_gyocheck_pre);
        headlessBtn = createButton(context, sideLayout, true, this, R.drawable.btn_headless_mode, R.drawable.btn_headless_mode_pre);

        personFlowBtn = createButton(context, sideLayout, true, this, R.drawable.bg_body, R.drawable.bg_body_press);
        sclBtn = createButton(context, sideLayout, true, this, R.drawable.btn_scl, R.drawable.btn_scl_pre);
        gestureBtn = createButton(context, sideLayout, true, this, R.drawable.btn_gesture, R.drawable.btn_gesture_pre);
        sideLayout.setVisibility(View.GONE);

        // Visibility of the palm and person-flow buttons comes from stored preferences, defaulting
        // to shown; the flag is also kept in visb so landscape layout can restore it after
        // portrait layout has hidden the buttons.
        boolean bShowHandFlowBtn = (Boolean) PrefStore.get(context,"eHandFlowVisbKey", Boolean.TRUE);
        palmBtn.setVisibility(bShowHandFlowBtn?View.VISIBLE:View.GONE);
        palmBtn.visb = bShowHandFlowBtn;
        boolean bShowPrsnFollow = (Boolean) PrefStore.get(context,"ePrsnFlowVisbKey", Boolean.TRUE);
        personFlowBtn.setVisibility(bShowPrsnFollow?View.VISIBLE:View.GONE);
        personFlowBtn.visb = bShowPrsnFollow;
    }

    /**
     * The timer label is added straight to this view, above mainLayout, and stays hidden until
     * setRecordBtnState starts a recording.
     */
    private void initRecordText()
    {
        recordTimeText = new TextView(context);
        recordTimeText.setText("00:00");
        recordTimeText.setTextColor(Color.RED);
        recordTimeText.setVisibility(View.GONE);
        addView(recordTimeText);
    }

    /**
     * Of the stored settings, the left-hand flag decides which side each stick takes in
     * setCtrlUdrlRLmode, and the mode flag goes to setbHidden on both sticks. setLayoutParams
     * calls it after layout so the stick frames use the new size.
     */
    private void loadUserData()
    {
        ((Boolean) PrefStore.get(context, "UserDataAudoSave", Boolean.TRUE)).booleanValue();
        Float fTuning = 32.0f;
        ((Float) PrefStore.get(context, "UserDataELEVTun", fTuning)).floatValue();
        ((Float) PrefStore.get(context, "UserDataAILETun", fTuning)).floatValue();
        ((Float) PrefStore.get(context, "UserDataRUDDTun", fTuning)).floatValue();
        boolean bLeftHand = (Boolean) PrefStore.get(context, "UserDataRLHand", Boolean.FALSE);
        boolean bUdrlMode = (Boolean) PrefStore.get(context, "UserDataUdrlMode", Boolean.FALSE);
        setCtrlUdrlRLmode(bLeftHand);
        trSlider.setbHidden(bUdrlMode);
        eaSlider.setbHidden(bUdrlMode);
    }

    /**
     * Raises upDownFlag as a pulse that the watchdog clears 1200 ms later, and shows the requested
     * image state on upDownBtn.
     */
    private void setUpDownBtnState(boolean checked)
    {
        upDownFlag = true;
        upDownBtn.setSel(checked);
    }

    /**
     * Sets the button and the slider together so the two never disagree.
     */
    public final void setPtzVisible(boolean bPtzVsb)
    {
        ptzBtn.setSel(bPtzVsb);
        ptzSlider.setVisibility(bPtzVsb?VISIBLE:GONE);
    }

    /**
     * Switches palm mode only if the listener accepts; with no listener or a refusal nothing
     * changes and false is returned. When accepted, videoLayout is hidden while the mode is on,
     * and person flow, gesture and scale are disabled so they cannot start alongside it.
     */
    public final boolean applyHandFlow(boolean bHandFlow)
    {
        boolean rslt = false;
        if( controlListener!=null ){
            if( controlListener.onHandFlow(this,bHandFlow) )
                rslt = true;
        }

        if( rslt ){
            palmBtn.setSel(bHandFlow);
            videoLayout.setVisibility(bHandFlow?View.INVISIBLE:View.VISIBLE);
            personFlowBtn.setEnable(!bHandFlow);
            gestureBtn.setEnable(!bHandFlow);
            sclBtn.setEnable(!bHandFlow);
        }
        return rslt;
    }

    /**
     * The listener's answer is not checked here: the button, videoLayout visibility and the other
     * mode buttons are updated whether or not a listener exists.
     */
    public final void applyPersonFlow(boolean prsnFLow)
    {
        if( controlListener!=null )
            controlListener.onPersonFlow(this,prsnFLow);
        personFlowBtn.setSel(prsnFLow);

        videoLayout.setVisibility(prsnFLow?View.INVISIBLE:View.VISIBLE);

        gestureBtn.setEnable(!prsnFLow);
        sclBtn.setEnable(!prsnFLow);
        palmBtn.setEnable(!prsnFLow);
    }

    /**
     * Centres the recording timer horizontally, just below the top button row. For a 1080 × 1920
     * view, min is 1080, f is 108 and f1 is 54, so the label is 189 wide and 54 high at x 445.5, y
     * 156.6, with 37.8 px text.
     */
    public final void layoutPortraitTitle()
    {
        float min = Math.min(viewWidth, viewHeight);
        float f = Math.min(0.1f * min, 120);
        float f1 = min * 0.05f;

        lgUtil.setViewFrameWithMargins((viewWidth-f1*3.5f)/2f, 0.02f * min + f + (f-f1)/2, f1*3.5f, f1, recordTimeText);
        recordTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, f1*0.7f);
    }

    /**
     * Puts the timer right of exitBtn and vertically centred on it. For a height of 1080, fSpace
     * is 21.6, f 108 and f1 54; x is 151.2, and y 48.6 puts the label's centre at 75.6, the same
     * as exitBtn's centre (21.6 + 108/2).
     */
    public final void layoutLandscapeTitle()
    {
        float min = viewHeight;
        float f = Math.min(0.1f * min, 120);
        float f1 = min * 0.05f;
        float fSpace = 0.02f * min;
        lgUtil.setViewFrameWithMargins( fSpace + f + fSpace, fSpace+(f-f1)/2, f1*3.5f, f1, recordTimeText);
        recordTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, f1*0.7f);
    }

    /**
     * Portrait layout: flight is forced off first and the flight-only controls are hidden, leaving
     * the camera, media and navigation buttons. Sizes come from the shorter side: min1 is the
     * square button size, 10% of it capped at 120 px, and min2 a 2% margin.
     */
    public final void layoutPortrait()
    {
        float min = Math.min(viewWidth, viewHeight);
        float min1 = Math.min(0.1f * min, 120);
        float min2 = 0.02f * min;

        // Turning flight off also switches off the follow modes, gyro, speaker and gimbal slider
        // and clears the path.
        if( onoffBtn.getSel() ) setOnoffBtnState(false);
        upDownBtn.setVisibility(View.GONE);
        stopBtn.setVisibility(View.GONE);
        onoffBtn.setVisibility(View.GONE);
        speedBtn.setVisibility(View.GONE);
        speakerBtn.setVisibility(View.GONE);
        speakerText.setVisibility(View.GONE);

        boolean bSpeedVsb = speedBtn.getVisibility()==View.VISIBLE;
        // The scale slider is laid out flat and then rotated 270° about its centre; that centre
        // sits 3 × min2 + 1.5 × min1 from the right edge at mid height, so after rotation it
        // stands upright, 0.6 × min long.
        float sliderLen = 0.6f*min;
        lgUtil.setViewFrameWithMargins( viewWidth-min2*3f-min1-sliderLen/2f-min1/2f,
                (viewHeight-min1)/2,
                sliderLen, min1, sclSlider);
        sclSlider.setRotation(270);

        lgUtil.setViewFrameWithMargins( 0, 0,viewWidth, viewHeight, mainLayout);
        lgUtil.setViewFrameWithMargins( 0, 0,viewWidth, viewHeight, videoLayout);
        lgUtil.setViewFrameWithMargins( 0, 0,viewWidth, viewHeight, pathView);
        lgUtil.setViewFrameWithMargins( min2, min2,min1, min1, exitBtn);

        // Left column: exitBtn is at the top, and each following button is one button plus 1.5
        // margins lower. With min1 108 and min2 21.6, folderBtn lands at y 162 and the step is
        // 140.4.
        float leftPos = 0;
        float topPos = 0;
        float fDistance = 1.5f;
        topPos += (min2 * fDistance)+min1;
        topPos += min2;
        lgUtil.setViewFrameWithMargins( leftPos + min2, topPos, min1, min1, folderBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos + min2, topPos, min1, min1, mvBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos + min2, topPos, min1, min1, swCamBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos + min2, topPos, min1, min1, sceneCamBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos + min2, topPos, min1, min1, fbCamBtn);

        // bottomPos is the top of a button resting one margin above the bottom edge.
        float bottomPos = viewHeight - min2 - min1;
        topPos = bottomPos;
        lgUtil.setViewFrameWithMargins( min2, topPos-min1, min1, min1, upDownBtn);
        lgUtil.setViewFrameWithMargins( viewWidth, topPos-min1, min1, min1, ptzBtn);
        // The gimbal slider is fz thick and 374/80 times as long, laid out flat and then rotated
        // −90° about its centre.
        float fz = 0.6f*min1;
        float sliderWidth = 374f*fz/80f;
        lgUtil.setViewFrameWithMargins( min1/2f+min2-sliderWidth/2f,
                viewHeight -min2*2f-min1-min1-sliderWidth/2f-fz/2f,
                sliderWidth,fz, ptzSlider);
        ptzSlider.setRotation(-90);
        lgUtil.setRoundedBackground(0x80333333, 0, 0, fz/2f, ptzSlider);


        // Right column starts with moreBtn one margin from the top. speedBtn was hidden above, so
        // bSpeedVsb is false and screenshotBtn takes the slot that speedBtn would use.
        leftPos = viewWidth - min2 - min1;
        topPos = 0;
        fDistance = 1.5f;
        lgUtil.setViewFrameWithMargins( leftPos, topPos + min2, min1, min1, moreBtn);
        topPos += (min2 * fDistance)+min1;
        topPos += min2;
        lgUtil.setViewFrameWithMargins( leftPos -0, topPos, min1, min1, speedBtn);
        if( bSpeedVsb==true ) topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos -0, topPos, min1, min1, screenshotBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos -0, topPos, min1, min1, recordBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos -0, topPos, min1, min1, hvCamBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos -0, topPos, min1, min1, rollBtn);
        lgUtil.setViewFrameWithMargins( viewWidth - min2 - min1, bottomPos, min1, min1, onoffBtn);

        lgUtil.setViewFrameWithMargins( viewWidth - min2 * 2 - min1 * 2, bottomPos, min1, min1, speakerBtn);
        speakerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,min1*0.5f);
        lgUtil.setViewFrameWithMargins( min1 *2, min1 + min2 + min2,viewWidth-min1*4, min1, speakerText);

        lgUtil.setViewFrameWithMargins( (viewWidth-min1)/2, viewHeight-0.9f*min1, min1, min1, stopBtn);

        // unitSize is the SD pill height, proportional to the view height; textRight works out to
        // 1.5 × min1, the gap between the pill's right edge and the view's right edge, which
        // updateDevState keeps when it widens the pill to fit its text.
        unitSize = viewHeight*0.06481481f;
        textTop = (min2 / 2f + min1);
        textRight = (min1*2-min1)/2f + min1;
        sdInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,unitSize*0.4f);
        ViewFactory.setFrame(viewWidth - textRight - unitSize * 3f, textTop, unitSize * 3f, unitSize, sdInfoText);
        // A radius of half the height gives the pill fully round ends.
        lgUtil.setRoundedBackground(0x80FF0000,0,0,unitSize/2,sdInfoText);
   }

    /**
     * Landscape layout: sizes come from the height alone, and the flight controls hidden in
     * portrait are shown again. For a height of 1080, min1 is 108 and min2 21.6; for 1440 the 10%
     * would be 144, so min1 is capped at 120 and min2 is 28.8.
     */
    public final void layoutLandscape()
    {
        float w = viewWidth, h = viewHeight;
        float min1 = Math.min(0.1f * h, 120);
        float min2 = 0.02f * h;

        upDownBtn.setVisibility(View.VISIBLE);
        stopBtn.setVisibility(View.VISIBLE);
        onoffBtn.setVisibility(View.VISIBLE);
        speedBtn.setVisibility(View.VISIBLE);
        speakerBtn.setVisibility(View.GONE);
        speakerText.setVisibility(speakerBtn.getVisibility()==View.VISIBLE&&speakerBtn.getSel()?View.VISIBLE:View.GONE);
        float sliderLen = 0.6f*h;
        lgUtil.setViewFrameWithMargins( w-min2*3f-min1-sliderLen/2f-min1/2f,
                (h-min1)/2,
                sliderLen, min1, sclSlider);
        sclSlider.setRotation(270);

        lgUtil.setViewFrameWithMargins(  0, 0, w, h, mainLayout);
        lgUtil.setViewFrameWithMargins( 0, 0, w, h, videoLayout);
        lgUtil.setViewFrameWithMargins( 0, 0, w, h, pathView);

        lgUtil.setViewFrameWithMargins( min2, min2, min1, min1, exitBtn);

        float leftPos = 0;
        float topPos = 0;
        float fDistance = 1.5f;
        topPos += (min2 * fDistance)+min1;
        topPos += min2;
        lgUtil.setViewFrameWithMargins( leftPos + min2, topPos, min1, min1, folderBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos + min2, topPos, min1, min1, mvBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos + min2, topPos, min1, min1, swCamBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos + min2, topPos, min1, min1, sceneCamBtn);

        topPos = h - min2 - min1;
        //升降按钮
        lgUtil.setViewFrameWithMargins( min2, topPos, min1, min1, upDownBtn);
        //云台按钮
        lgUtil.setViewFrameWithMargins( min2 + min1 +min2*2f, topPos, min1, min1, ptzBtn);
        // For a height of 1080, fz is 64.8 and the slider frame is 302.94 × 64.8. Its centre x,
        // 226.8, matches ptzBtn's centre (172.8 + 54), and after the −90° turn its lower end is at
        // h − 2 × min2 − min1 = 928.8, one margin above ptzBtn's top at 950.4.
        float fz = 0.6f*min1;
        float sliderWidth = 374f*fz/80f;
        lgUtil.setViewFrameWithMargins( min1/2f+min2+min1+min2*2f-sliderWidth/2f,
                h-min2*2f-min1-sliderWidth/2f-fz/2f,
                sliderWidth,fz, ptzSlider);
        ptzSlider.setRotation(-90);
        lgUtil.setRoundedBackground(0x80333333, 0, 0, fz/2f, ptzSlider);

        leftPos = w - min2 - min1;
        topPos = 0;
        fDistance = 1.5f;
        lgUtil.setViewFrameWithMargins( leftPos, topPos + min2, min1, min1, moreBtn);
        topPos += (min2 * fDistance)+min1;
        topPos += min2;
        lgUtil.setViewFrameWithMargins( leftPos - 0, topPos, min1, min1, speedBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos - 0, topPos, min1, min1, screenshotBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos - 0, topPos, min1, min1, recordBtn);
        topPos += (min2 * fDistance)+min1;
        // fbCamBtn and hvCamBtn share one slot; updateFbCamBtnVisible shows only one of them at a
        // time.
        lgUtil.setViewFrameWithMargins( leftPos - 0, topPos, min1, min1, fbCamBtn);
        lgUtil.setViewFrameWithMargins( leftPos - 0, topPos, min1, min1, hvCamBtn);
        topPos += (min2 * fDistance)+min1;
        lgUtil.setViewFrameWithMargins( leftPos - 0, topPos, min1, min1, rollBtn);

        lgUtil.setViewFrameWithMargins( w - min2 - min1, h - min2 - min1, min1, min1, onoffBtn);

        lgUtil.setViewFrameWithMargins( w - min2 * 3 - min1 * 2, h - min2 - min1, min1, min1, speakerBtn);
        speakerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,min1*0.5f);
        lgUtil.setViewFrameWithMargins( min1 *2, min1 + min2 + min2,w-min1*4, min1, speakerText);

        lgUtil.setViewFrameWithMargins( (w-min1)/2, h-0.9f*min1, min1, min1, stopBtn);

        // For a height of 1080, unitSize is about 70 px and textRight is 162, so the pill ends 162
        // px from the right edge.
        unitSize = h*0.06481481f;
        textTop = (min1 + 2f * min2);
        textRight = (min1*2-min1)/2f + min1;
        sdInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,unitSize*0.4f);
        ViewFactory.setFrame(w - textRight - unitSize * 3f, textTop, unitSize * 3f, unitSize, sdInfoText);
    }

    /**
     * Portrait hides every button of the row except sclBtn, vr3DBtn and mirrorBtn, then packs the
     * rest the same way as the landscape row. With sclBtn shown the row holds 3 buttons; for a
     * width of 1080 it is 3 × 108 + 2 × 21.6 = 367.2 wide at x 540.
     */
    public final void layoutPortraitButtons(int degree)
    {
        float w = viewWidth, h = viewHeight;
        float min = Math.min(w,h);
        float min2 = 0.02f * min;
        float min1 = Math.min(0.1f * min, 120);
        palmBtn.setVisibility(View.GONE);
        personFlowBtn.setVisibility(View.GONE);
        pathBtn.setVisibility(View.GONE);
        gyoBtn.setVisibility(View.GONE);
        gyoCheckBtn.setVisibility(View.GONE);
        headlessBtn.setVisibility(View.GONE);
        gestureBtn.setVisibility(View.GONE);

        boolean bGestureVsb = gestureBtn.getVisibility()==View.VISIBLE;
        boolean bSclVsb = sclBtn.getVisibility()==View.VISIBLE;
        boolean bPalmVsb = palmBtn.getVisibility()==View.VISIBLE;
        boolean bPersonFlowVsb = personFlowBtn.getVisibility()==View.VISIBLE;
        boolean bPathVsb = pathBtn.getVisibility()==View.VISIBLE;
        boolean bGyoVsb = gyoBtn.getVisibility()==View.VISIBLE;
        boolean bGyoCheckVsb = gyoCheckBtn.getVisibility()==View.VISIBLE;
        boolean bHeadlessVsb = headlessBtn.getVisibility()==View.VISIBLE;

        int btnCnt = 2;
        if( bSclVsb ) btnCnt++;
        if( bGestureVsb ) btnCnt++;
        if( bPalmVsb ) btnCnt++;
        if( bPersonFlowVsb ) btnCnt++;
        if( bPathVsb ) btnCnt++;
        if( bGyoVsb ) btnCnt++;
        if( bGyoCheckVsb ) btnCnt++;
        if( bHeadlessVsb ) btnCnt++;


        float fDistance = min2*1f;
        float fBtnWidth = min1;
        float fBtnHeight = fBtnWidth;
        float fBtnsWidth = btnCnt*fBtnWidth+(btnCnt-1)*fDistance;
        float fBtnsHeight = fBtnHeight;
        lgUtil.setViewFrameWithMargins( w - min2 - fBtnHeight - fDistance -fBtnsWidth-min2, min2, fBtnsWidth, fBtnsHeight, sideLayout);
        float l = 0;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, gestureBtn);
        if( bGestureVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, sclBtn);
        if( bSclVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, palmBtn);
        if( bPalmVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, personFlowBtn);
        if( bPersonFlowVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, pathBtn);
        if( bPathVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, vr3DBtn);
        l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, mirrorBtn);
        l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, gyoBtn); if( bGyoVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, gyoCheckBtn); if( bGyoCheckVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, headlessBtn);
    }

    public final void layoutLandscapeButtons(int degree)
    {
        float w = viewWidth, h = viewHeight;
        float min2 = 0.02f * h;
        float min1 = Math.min(0.1f * h, 120);
        // Palm and person-flow visibility comes from visb, so the preference and the choices made
        // through setHandFlowVisb and setPrsnFlowVisb survive the portrait layout that hid those
        // buttons.
        palmBtn.setVisibility(palmBtn.visb?View.VISIBLE:View.GONE);
        personFlowBtn.setVisibility(personFlowBtn.visb?View.VISIBLE:View.GONE);
        pathBtn.setVisibility(View.VISIBLE);
        gyoBtn.setVisibility(View.VISIBLE);                     //倒影
        gyoCheckBtn.setVisibility(View.VISIBLE);
        headlessBtn.setVisibility(View.VISIBLE);
        gestureBtn.setVisibility(View.VISIBLE);

        boolean bGestureVsb = gestureBtn.getVisibility()==View.VISIBLE;
        boolean bSclVsb = sclBtn.getVisibility()==View.VISIBLE;
        boolean bPalmVsb = palmBtn.getVisibility()==View.VISIBLE;
        boolean bPersonFlowVsb = personFlowBtn.getVisibility()==View.VISIBLE;
        boolean bPathVsb = pathBtn.getVisibility()==View.VISIBLE;
        boolean bGyoVsb = gyoBtn.getVisibility()==View.VISIBLE;
        boolean bGyoCheckVsb = gyoCheckBtn.getVisibility()==View.VISIBLE;
        boolean bHeadlessVsb = headlessBtn.getVisibility()==View.VISIBLE;

        // btnCnt starts at 2 for vr3DBtn and mirrorBtn, which are always counted and always
        // advance the position; every other button adds one only when visible.
        int btnCnt = 2;
        if( bSclVsb ) btnCnt++;
        if( bGestureVsb ) btnCnt++;
        if( bPalmVsb ) btnCnt++;
        if( bPersonFlowVsb ) btnCnt++;
        if( bPathVsb ) btnCnt++;
        if( bGyoVsb ) btnCnt++;
        if( bGyoCheckVsb ) btnCnt++;
        if( bHeadlessVsb ) btnCnt++;


        float fDistance = min2*1f;
        float fBtnWidth = min1;
        float fBtnHeight = fBtnWidth;
        float fBtnsWidth = btnCnt*fBtnWidth+(btnCnt-1)*fDistance;
        float fBtnsHeight = fBtnHeight;
        // The row is right-aligned so its right edge stays min2 + fDistance left of moreBtn's
        // column. With all ten buttons in a 1920 × 1080 view it is 10 × 108 + 9 × 21.6 = 1274.4
        // wide at x 472.8, ending at 1747.2, which is 43.2 before moreBtn at 1790.4.
        lgUtil.setViewFrameWithMargins( w - min2 - fBtnHeight - fDistance -fBtnsWidth-min2, min2, fBtnsWidth, fBtnsHeight, sideLayout);
        float l = 0;
        // Buttons are placed left to right; a hidden one still gets a frame but does not advance
        // l, so it shares the next button's slot and the visible ones pack without gaps.
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, gestureBtn);
        if( bGestureVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, sclBtn);
        if( bSclVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, palmBtn);
        if( bPalmVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, personFlowBtn);
        if( bPersonFlowVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, pathBtn);
        if( bPathVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, vr3DBtn);
        l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, mirrorBtn);
        l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, gyoBtn); if( bGyoVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, gyoCheckBtn); if( bGyoCheckVsb ) l += fBtnWidth+fDistance;
        lgUtil.setViewFrameWithMargins( l, 0, fBtnWidth, fBtnHeight, headlessBtn);
    }

    /**
     * Negative levels become 0 and larger ones wrap modulo 3: 3 gives 0 and 5 gives 2. A speedBtn
     * click passes speedLevel + 1, so clicks cycle 0, 1, 2, 0. Both images are set to the same
     * drawing, so selection does not change the button's look.
     */
    public void setSpeedLevel(int level)
    {
        speedLevel = level < 0 ? 0 : level;
        speedLevel %= 3;
        int[] SpeedLevelBkgs = new int[]{
                R.drawable.btn_speed_30,
                R.drawable.btn_speed_60,
                R.drawable.btn_speed_100,
        };
        speedBtn.setImages(false,false,SpeedLevelBkgs[speedLevel],SpeedLevelBkgs[speedLevel]);
    }

    /**
     * The speaker button changes only when a listener exists and accepts the request.
     */
    public final void applySpeakerState(boolean bOpen)
    {

        if( controlListener!=null ) {
            if( controlListener.onSpeaker(this,bOpen) )
                this.setSpkerBtnState(bOpen);
        }
    }

    /**
     * The whole overlay is laid out again each time its layout params are set. A size of 0 or
     * below, such as MATCH_PARENT (−1) or WRAP_CONTENT (−2), stops it before any layout, as does a
     * call before init ends; equal width and height count as landscape. Order matters: the
     * orientation layout sets unitSize and the text anchors, loadUserData then places the sticks
     * at the new size, and updateDevState(null) draws the pill with its no-card text.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        viewWidth = params.width;
        viewHeight = params.height;
        if (viewWidth <= 0 || viewHeight <= 0)
            return;
        if( !ready ) return;

        int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        if (viewWidth >= viewHeight) {
            layoutLandscapeTitle();
            layoutLandscape();
            layoutLandscapeButtons(rotation);
        } else {
            layoutPortraitTitle();
            layoutPortrait();
            layoutPortraitButtons(rotation);
        }
        loadUserData();
        updateDevState(null);
    }

    /**
     * Splits the area below topOffset into two halves with one stick in each. fSlrW is exactly
     * half the width and fSlrH the full height, so fSpace and fTop both come out 0: in a 1920 ×
     * 1080 view each stick is 960 × 1080, at x 0 and x 960. Left-hand mode puts eaSlider on the
     * left and trSlider on the right; otherwise they swap.
     */
    @Override
    public void setCtrlUdrlRLmode(boolean bLeftHand)
    {
        float fViewW = viewWidth;
        float fViewH = viewHeight-topOffset;
        lastWidth = fViewW;
        lastHeight = fViewH;
        float fSlrW = fViewW/2f, fSlrH = fViewH;
        if( bLeftHand ){
            float fSpace = (fViewW/2f-fSlrW)/2;
            float fTop = (fViewH-fSlrH)/2;
            lgUtil.setViewFrameWithMargins( fSpace,fTop,fSlrW,fSlrH,eaSlider);
            lgUtil.setViewFrameWithMargins( fViewW/2f+fSpace,fTop,fSlrW,fSlrH,trSlider);
            eaSlider.setEnMg(new lxHraeSlider.Margin(true,true,true,true));
            trSlider.setEnMg(new lxHraeSlider.Margin(true,true,true,true));
        }
        else{
            float fSpace = (fViewW/2f-fSlrW)/2;
            float fTop = (fViewH-fSlrH)/2;
            lgUtil.setViewFrameWithMargins( fSpace,fTop,fSlrW,fSlrH,trSlider);
            lgUtil.setViewFrameWithMargins( fViewW/2f+fSpace,fTop,fSlrW,fSlrH,eaSlider);
            trSlider.setEnMg(new lxHraeSlider.Margin(true,true,true,true));
            eaSlider.setEnMg(new lxHraeSlider.Margin(true,true,true,true));
        }
    }

    /**
     * Draws the SD status pill from a device state packet; a null packet gives state 0. A card
     * counts as present only when state is 1 and capacity is above 0.
     */
    @Override
    public void updateDevState(LxProto.DevState pkt)
    {
        if( sdInfoText==null||unitSize==0 ) return;
        float w = viewWidth;
        int state = 0;
        if( pkt!=null ) state = pkt.getSdState();
        boolean hasSdcard = pkt!=null&&state == 0x1&&pkt.getSdCapacity()>0;
        // States other than 0 and 3, and a card without capacity, show the unknown-card tip.
        String noSdcardTip = context.getString(R.string.ctrlview_SdCarUnknownTip);
        if( state==0 ) noSdcardTip = context.getString(R.string.ctrlview_NoSdCarInFoTip);
        if( state==2 ) noSdcardTip = context.getString(R.string.ctrlview_SdCarUnknownTip);
        if( state==3 ) noSdcardTip = context.getString(R.string.ctrlview_SdCarFormatingTip);

        String srecTime = "";
        if( hasSdcard ) {
            if( pkt.getSdRecState()==1&&pkt.getSdRecTime()>0 ){
                // The recording time is divided by 1000 and shown as minutes and seconds: 125500
                // becomes 125 s and " [02:05]". %02d pads but never cuts, so 6000 s prints "
                // [100:00]"; Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                int all = pkt.getSdRecTime()/1000;
                srecTime = String.format(Locale.ENGLISH," [%02d:%02d]",all/60,all%60);
            }
        }


        // The 1024L makes the capacity product long arithmetic before formatting, so it cannot
        // overflow int.
        String sInfo = hasSdcard?(pkt.getUsedPercent()+"% "+ lgUtil.formatSizeShort(pkt.getSdCapacity()*1024L)+srecTime):noSdcardTip;
        sdInfoText.setText(sInfo);
        // The width is measured from the plain text set just above, before the icon prefix is
        // added, plus 1.5 × unitSize; the frame is anchored at w − textRight, so the pill grows
        // leftwards as the text gets longer.
        float lenOfinfo = lgUtil.measureTextWidth(sdInfoText)+1.5f*unitSize;
        ViewFactory.setFrame(w - textRight - lenOfinfo, textTop, lenOfinfo, unitSize, sdInfoText);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.ctrl_sdcarinfo_ic);
        float sizeT = unitSize*0.4f;
        bmp = SdIconSpan.scaleBitmap(bmp, (int) sizeT);
        SdIconSpan localImageSpan = new SdIconSpan(context,bmp,DynamicDrawableSpan.ALIGN_CENTER);
        // The leading "1" is a placeholder character that the icon span replaces; the icon is
        // scaled to 0.4 × unitSize, matching the text size set in layout.
        SpannableString noti = new SpannableString("1 "+sInfo);
        noti.setSpan(localImageSpan,0,1,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sdInfoText.setText(noti);
        sdInfoText.setTextColor(hasSdcard?0xffffffff:0xffff0000);

        // 0x40 shifted into the top byte gives 0x40000000, a black fill at alpha 0x40, and a
        // radius of half the pill height rounds its ends.
        int fillAlpha = 0x40;
        lgUtil.setRoundedBackground(fillAlpha<<24,0x0,0,unitSize*0.5f,sdInfoText);
    }

    /**
     * Gesture control is unavailable while swCamBtn or hvCamBtn is selected: it is deselected
     * first and then disabled, and enabled again once both are clear.
     */
    public final void updateLandingEnable()
    {
        boolean bEnable = swCamBtn.getSel()||hvCamBtn.getSel();
        if( bEnable ) gestureBtn.setSel(false);
        gestureBtn.setEnable(!bEnable);
    }


    /**
     * Stores the choice in visb and lays out the row for the current orientation again; in
     * portrait the palm button stays hidden whatever visb holds.
     */
    @Override
    public void setHandFlowVisb(boolean bVisb)
    {
        palmBtn.visb=bVisb;
        if( viewWidth >= viewHeight)
            layoutLandscapeButtons(0);
        else {
            layoutPortraitButtons(0);
        }
    }


    @Override
    public void setRecordText(String text){
        recordTimeText.setText( text );
    }

    @Override
    public lxCtrlView.ViewType getViewType() {
        return lxCtrlView.ViewType.elxCtrlViewTypeUav;
    }

    @Override
    public float getRTuningVpercent()
    {
        return 0.5f;
    }

    @Override
    public float getETuningVpercent()
    {
        return 0.5f;
    }

    @Override
    public float getATuningVpercent()
    {
        return 0.5f;
    }

    @Override
    public float getTTuningVpercent()
    {
        return 0.5f;
    }

    @Override
    public void setUpBtnState(boolean isUp){
        setUpDownBtnState(false);
    }

    @Override
    public void setDownBtnState(boolean isDown){
        setUpDownBtnState(true);
    }

    @Override
    public void setSdInFoVsb(boolean isVsb){
        if( sdInfoText!=null ) sdInfoText.setVisibility(isVsb?VISIBLE:GONE);
    }

    @Override
    public void setSceneCamVsb(boolean isVsb)
    {

        sceneCamBtn.setVisibility(View.GONE);
    }

    @Override
    public void setHvCamBtnVisb(boolean isVsb){

    }

    /**
     * Hiding the PTZ button also closes its slider, so the slider cannot stay open with no button
     * to close it.
     */
    @Override
    public void setPtzBtnVsbState(boolean isVsb)
    {
        if( ptzBtn!=null ) {
            ptzBtn.setVisibility(isVsb?View.VISIBLE:View.GONE);
            if( isVsb==false ) setPtzVisible(false);
        }
    }

    /**
     * Same as setHandFlowVisb, for the person-flow button.
     */
    @Override
    public void setPrsnFlowVisb(boolean isVsb){
        personFlowBtn.visb=isVsb;
        if( viewWidth >= viewHeight)
            layoutLandscapeButtons(0);
        else
            layoutPortraitButtons(0);
    }

    @Override
    public void setHlBtnState(boolean checked) {

    }

    /**
     * Only tells the listener; in this class hvCamBtn's selection is set only by setBackBtnState.
     */
    @Override
    public void setHvCamBtnState(boolean checked)
    {
        if( controlListener!=null )
            controlListener.onHvCam(this,checked);
    }

    @Override
    public void setVr3DBtnState(boolean checked){
        vr3DBtn.setSel(checked);
        if( controlListener!=null )
            controlListener.onVr3D(this,checked);
    }

    @Override
    public void setFbCamBtnState(boolean checked)
    {
        if( controlListener!=null )
            controlListener.onFbCam(this,checked);
    }

    /**
     * Shows the mirror state and reports it; the mirrorBtn click stores it for the current camera
     * before calling this.
     */
    @Override
    public void setMirrorBtnState(boolean checked)
    {
        mirrorBtn.setSel(checked);
        if( controlListener!=null )
            controlListener.onMirror(this,checked);

    }

    /**
     * Switches camera only when a listener exists and accepts. The mirror state stored for the new
     * camera is then restored through applyFlowMode, so each camera keeps its own mirror choice.
     */
    @Override
    public void setSwCamBtnState(boolean isSwCam)
    {
        if( controlListener!=null ) {
            if( controlListener.onSwCam(this,isSwCam) ) {
                swCamBtn.setSel(isSwCam);
                updateLandingEnable();
                setMirrorBtnState(applyFlowMode(isSwCam));
            }
        }
    }

    /**
     * If palm mode was accepted, gyro, path and speaker are switched off. The second check reads
     * the button rather than the request, so gesture and scale are cleared whenever palm mode ends
     * up selected, even when this call was refused.
     */
    @Override
    public void setHandFlowBtnState(boolean checked)
    {
        if( applyHandFlow(checked) ){
            setGyoBtnState(false);
            setPathBtnState(false);
            applySpeakerState(false);
        }
        if( palmBtn.getSel() ) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    @Override
    public void setTrackBtnState(boolean checked)
    {
        vr3DBtn.setSel(checked);
    }

    /**
     * Sets swCamBtn directly without asking the listener, unlike setSwCamBtnState, then updates
     * gesture availability and restores the mirror state stored for that camera.
     */
    @Override
    public void setHeadlessBtnState(boolean checked)
    {
        swCamBtn.setSel(checked);
        updateLandingEnable();

        setMirrorBtnState(applyFlowMode(checked));
    }

    /**
     * Gyro mode also sets eaSlider's inverted flag and refreshes the stick.
     */
    @Override
    public void setGyoBtnState(boolean checked)
    {
        gyoBtn.setSel(checked);
        eaSlider.inverted = checked;
        eaSlider.refresh();
        if( controlListener!=null )
            controlListener.onGyo(this,checked);
    }

    /**
     * Entering or leaving path mode clears the drawn path and pathPercent. eaSlider is shown only
     * while path mode is off and flight is on, so the path pad and that stick are never shown
     * together.
     */
    @Override
    public void setPathBtnState(boolean checked)
    {
        pathBtn.setSel(checked);
        pathView.setVisibility(checked?VISIBLE:GONE);
        pathView.reset();
        pathPercent.x = 0;
        pathPercent.y = 0;
        eaSlider.setVisibility(!pathBtn.getSel()&&onoffBtn.getSel()?View.VISIBLE:View.GONE);
    }

    @Override
    public void setSpkerBtnState(boolean checked)
    {
        speakerBtn.setSel(checked);
        speakerText.setVisibility(checked?VISIBLE:GONE);
    }

    /**
     * Asks the watchdog to stop: 1 becomes 2, which ends its loop within one 5 ms tick, and the
     * thread then writes 0. Nothing in this class starts the thread again afterwards.
     */
    @Override
    public void resetControls(){
        if( threadState == 0 ) return;
        if( threadState==1 ) threadState=2;
    }

    @Override
    public boolean getHlBtnState() {
        return true;
    }

    @Override
    public boolean getBackBtnState(){
        return false;
    }

    @Override
    public float getTrSliderXpercent()
    {
        return trSlider.getXPercent();
    }

    @Override
    public float getTrSliderYpercent()
    {
        return trSlider.getYPercent();
    }

    @Override
    public void setSliderPercent(float fpos, int idx)
    {
        sclSlider.setPercent(fpos,idx);
    }

    @Override
    public float getEaSliderYpercent()
    {
        return eaSlider.getYPercent();
    }

    @Override
    public float getEaSliderXpercent()
    {
        return eaSlider.getXPercent();
    }

    @Override
    public void onHraeSliderChanged(lxHraeSlider v, lxHraeSlider.Attr attr)
    {
        if( v == null ) return;
        // Arms a roll direction from eaSlider while rollBtn is selected and none is pending. X is
        // checked before Y and must move more than 0.25 from the centre 0.5: X 0.8 gives 1, X 0.6
        // with Y 0.1 gives −2, X 0.7 with Y 0.6 gives nothing. The direction stays until the
        // watchdog releases rollBtn 500 ms later.
        if( v == eaSlider && rollBtn.getSel()!=false ){
            if( xyRollFlag==0 ){
                if( Math.abs(eaSlider.getXPercent() - 0.5f)>0.25f)        //横滚开启，飞机倾斜角度满足时，直接翻滚
                    xyRollFlag = (eaSlider.getXPercent()-0.5f)>0?1:-1;
                else if( Math.abs(eaSlider.getYPercent() - 0.5f)>0.25f)
                    xyRollFlag = (eaSlider.getYPercent()-0.5f)>0?2:-2;
            }
        }
    }

    /**
     * Nothing is done on change; the slider position is read when getPtzUpDnState is called.
     */
    @Override
    public void onPtzSliderChanged(lxPtzSlider v, lxPtzSlider.Attr attr)
    {
    }

    @Override
    public void onPathDrag(lxPathView v, PointF p)
    {
        // x and y are scaled by 0.04, clamped to [-1, 1] and then scaled by 0.4, so they stay
        // within ±0.4. p.x=10 gives 0.16, and p.x=30 gives 1.2, clamped to 1, then 0.4.
        pathPercent.set(clampUnit((p.x / 20.0f) * 0.8f) * 0.4f, clampUnit((p.y / 20.0f) * 0.8f) * 0.4f);
    }

    @Override
    public void onSclChanged(lxSclSlider v, int value)
    {
        if( controlListener!=null )
            controlListener.onSclValueChanged(this,v.getValue());
    }

    @Override
    public float getPathPercentX()
    {
        return pathPercent.x;
    }

    @Override
    public float getPathPercentY()
    {
        return pathPercent.y;
    }

    /**
     * Moves eaSlider to the given percentages; pathPercent itself is written only by onPathDrag
     * and zeroed by the path and flight resets.
     */
    @Override
    public void setPathPercent(float fpx, float fpy)
    {
        eaSlider.setPercent(fpx,fpy);
    }

    @Override
    public boolean getRecordBtnState() {
        return recordBtn.getSel();
    }

    @Override
    public boolean getStopBtnState() {
        return stopBtn.getSel();
    }

    @Override
    public boolean getVr3DBtnState()
    {
        return vr3DBtn.getSel();
    }

    @Override
    public boolean getGyoBtnState()
    {
        return gyoBtn.getSel();
    }

    @Override
    public boolean getGyoCheckBtnState()
    {
        return gyoCheckBtn.getSel();
    }

    @Override
    public void setGyoCheckBtnState(boolean checked)
    {
        gyoCheckBtn.setSel(checked);
    }

    @Override
    public boolean getHeadlessBtnState()
    {
        return headlessBtn.getSel();
    }

    @Override
    public boolean getMirrorBtnState()
    {
        return mirrorBtn.getSel();
    }

    @Override
    public boolean getPathBtnState()
    {
        return pathBtn.getSel();
    }

    @Override
    public boolean getSwCamBtnState() {
        return swCamBtn.getSel();
    }

    @Override
    public boolean getHvCamBtnState(){
        return hvCamBtn.getSel();
    }

    @Override
    public boolean getMoreBtnState() {
        return moreBtn.getSel();
    }

    @Override
    public int getSpeedBtnState() {
        return speedLevel;
    }

    @Override
    public boolean getOnoffBtnState() {
        return onoffBtn.getSel();
    }

    @Override
    public boolean getRollBtnState() {
        return rollBtn.getSel();
    }

    @Override
    public int getXyRollFlag() {
        return xyRollFlag;
    }

    /**
     * getUpBtnState and getDownBtnState both return the same 1200 ms pulse, so neither tells which
     * direction was chosen.
     */
    @Override
    public boolean getUpBtnState()
    {
        return upDownFlag;
    }

    @Override
    public boolean getDownBtnState()
    {
        return upDownFlag;
    }

    @Override
    public boolean getPtzBtnVsbState()
    {
        return ptzBtn.getVisibility()==View.VISIBLE;
    }

    /**
     * Maps the slider position to a code: below 0.5 gives 2, above 0.5 gives 1, exactly 0.5 gives
     * 0.
     */
    @Override
    public int getPtzUpDnState()
    {
        return (ptzSlider.getPercent()<0.5f)?2:((ptzSlider.getPercent()>0.5f)?1:0);
    }

    @Override
    public boolean getGestureBtnState(){return gestureBtn.getSel();}

    @Override
    public void setGestureBtnState(boolean checked){gestureBtn.setSel(checked);}

    @Override
    public boolean getHandFlowState(){return palmBtn.getSel();}

    @Override
    public void setSceneCamState(int idx) {
        if( controlListener!=null )
            controlListener.onSceneCam(this,idx);
    }

    /**
     * Only the button row is laid out again; every other control keeps its frame.
     */
    @Override
    public void setDeviceOrientation(int degree)
    {
        if( viewWidth >= viewHeight )
            layoutLandscapeButtons(degree);
        else
            layoutPortraitButtons(degree);
    }

    /**
     * Sorts clicks by identity; views that are not lxBtn are ignored, and each branch returns
     * after handling its button. The path, gyro and speaker branches each switch the other modes
     * off around toggling their own.
     */
    @Override
    public void onClick(View v) {
        if( !(v instanceof lxBtn) ) return;
        lxBtn btn = (lxBtn)v;
        if( btn == pathBtn ){
            applyHandFlow(false);
            applyPersonFlow(false);
            setPathBtnState(!btn.getSel());
            setGyoBtnState(false);
            applySpeakerState(false);
            return;
        }
        if( btn == onoffBtn ){
            setOnoffBtnState(!btn.getSel());
            return;
        }
        if( btn == upDownBtn ){
            setUpDownBtnState(!btn.getSel());
            return;
        }
        if( btn == speedBtn ){
            setSpeedLevel(speedLevel+1);
            return;
        }
        if( btn == moreBtn ){
            setMoreBtnState(!btn.getSel());
            return;
        }
        if( btn == screenshotBtn ){
            if( controlListener!=null )
                controlListener.onScreenshot(this);
            return;
        }
        if( btn == recordBtn ){
            setRecordBtnState(!btn.getSel());
            return;
        }
        // Roll, stop, gyro check and headless only toggle their own selection; the watchdog later
        // releases roll, stop and gyro check by itself.
        if( btn == rollBtn ){
            btn.toggle();
            return;
        }
        if( btn == stopBtn ){
            btn.toggle();
            return;
        }
        if( btn == exitBtn ){
            if( controlListener!=null )
                controlListener.onExit(this);
            return;
        }
        if( btn == swCamBtn ){
            setSwCamBtnState(!btn.getSel());
            return;
        }
        if( btn == personFlowBtn ){
            setPersonFlowBtnState(!btn.getSel());
            return;
        }
        if( btn == palmBtn ){
            setHandFlowBtnState(!btn.getSel());
            return;
        }
        if( btn == vr3DBtn ){
            setVr3DBtnState(!btn.getSel());
            return;
        }
        // The new mirror state is saved under the key of the current camera, the same key
        // applyFlowMode reads back when that camera is selected again.
        if( btn == mirrorBtn ){
            boolean bImageInverted = !btn.getSel();
            boolean bMcView = swCamBtn.getSel();
            PrefStore.put(context,(bMcView?"UserDataMirrorUavJc":"UserDataMirrorUavMc"),bImageInverted);
            setMirrorBtnState(bImageInverted);
            return;
        }
        if( btn ==  gyoBtn){
            setGyoBtnState(!btn.getSel());
            applyHandFlow(false);
            applyPersonFlow(false);
            setPathBtnState(false);
            applySpeakerState(false);
            return;
        }
        if( btn == folderBtn){
            if( controlListener!=null )
                controlListener.onFolder(this);
            return;
        }
        if( btn == speakerBtn ){
            applyHandFlow(false);
            applyPersonFlow(false);
            applySpeakerState(!speakerBtn.getSel());
            setGyoBtnState(false);
            setPathBtnState(false);
            return;
        }
        if( btn == gyoCheckBtn ){
            btn.toggle();
            return;
        }
        if( btn == headlessBtn ){
            btn.toggle();
            return;
        }
        if( btn == sclBtn ){
            setSclBtnState(!btn.getSel());
            return;
        }
        // Gesture toggles only when a listener exists and accepts the new state.
        if( btn == gestureBtn ){
            if( controlListener!=null ){
                if( controlListener.onGesture(this,!btn.getSel()) )
                    btn.toggle();
            }
            return;
        }
        // The scale slider is closed before the listener is told.
        if( btn == mvBtn ) {
            setSclBtnState(false);
            if (controlListener != null)
                controlListener.onMv(this);
            return;
        }
        if( btn == hvCamBtn ){
            setHvCamBtnState(!btn.getSel());
            return;
        }
        // Requests the scene after sceneCamBtn.index, which setXyRollFlag writes.
        if( btn == sceneCamBtn ){
            setSceneCamState(sceneCamBtn.index+1);
            return;
        }
        if( btn == fbCamBtn ){
            setFbCamBtnState(!btn.getSel());
            return;
        }
        if( btn == ptzBtn ){
            setPtzVisible(!ptzBtn.getSel());
            return;
        }
    }

    /**
     * Shows or hides the scale slider, and moves videoLayout down by its own height while the
     * slider shows, back to the top when it hides. bSclVisible is read back from the button after
     * setSel, so the move follows the state the button holds.
     */
    public void setSclBtnState(boolean bSclVisible)
    {
        sclBtn.setSel(bSclVisible);
        sclSlider.setVisibility(sclBtn.getSel()?View.VISIBLE:View.GONE);
        bSclVisible = sclBtn.getSel();

        float fH = videoLayout.getHeight();
        float fX = videoLayout.getLeft();
        float fY = videoLayout.getTop();
        // When videoLayout is not visible, the move is applied at once without animation.
        if( videoLayout.getVisibility()!=View.VISIBLE ){
            float fDstPos = bSclVisible?fH:0;
            lgUtil.setViewFrameWithMargins( 0, fDstPos, videoLayout.getWidth(), videoLayout.getHeight(), videoLayout);
            return;
        }
        // Otherwise the move is animated over 200 ms, with start and end positions given as
        // offsets from the current left and top (0 − fX, fH − fY and so on).
        ViewAnimator.translate(0-fX, 0-fX,bSclVisible?0-fY:fH-fY,
                bSclVisible?fH-fY:0-fY, 200, videoLayout,null, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
    }

    @Override
    public void setPersonFlowBtnState(boolean bPersonFlow)
    {
        applyPersonFlow(bPersonFlow);
        setGyoBtnState(false);
        setPathBtnState(false);
        applySpeakerState(false);
        if( bPersonFlow ) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    /**
     * Only reads the stored mirror state for the given camera: the Jc key when true, the Mc key
     * when false, defaulting to off.
     */
    @Override
    public boolean applyFlowMode(boolean bSwCam)
    {
        return (Boolean) PrefStore.get(context,bSwCam?"UserDataMirrorUavJc":"UserDataMirrorUavMc",Boolean.FALSE);
    }

    /**
     * Selecting hvCamBtn turns flight off, and gesture availability is recomputed either way.
     */
    @Override
    public void setBackBtnState(boolean checked) {
        hvCamBtn.setSel(checked);
        if( hvCamBtn.getSel() ){
            setOnoffBtnState(false);
        }
        updateLandingEnable();
    }

    /**
     * Exactly one of fbCamBtn and hvCamBtn is visible; in landscape they share a slot.
     */
    @Override
    public void updateFbCamBtnVisible(boolean isVsb)
    {
        fbCamBtn.setVisibility(isVsb?View.VISIBLE:View.GONE);
        hvCamBtn.setVisibility(!isVsb?View.VISIBLE:View.GONE);
    }

    /**
     * Switching flight on or off resets the surrounding state: both follow modes are turned off,
     * flight-related buttons are enabled to match, the path is cleared, and the gimbal slider,
     * gyro and speaker are switched off. videoLayout's visibility is set after the follow-mode
     * calls, so isOn alone decides it; rollBtn is hidden in both cases.
     */
    @Override
    public void setOnoffBtnState(boolean isOn)
    {
        onoffBtn.setSel(isOn);

        applyPersonFlow(false);
        applyHandFlow(false);
        videoLayout.setVisibility(isOn?View.VISIBLE:View.INVISIBLE);

        rollBtn.setVisibility(View.GONE);
        upDownBtn.setEnable(isOn);
        speedBtn.setEnable(isOn);
        stopBtn.setEnable(isOn);
        gyoBtn.setEnable(isOn);
        gyoCheckBtn.setEnable(isOn);
        headlessBtn.setEnable(isOn);
        personFlowBtn.setEnable(isOn);
        palmBtn.setEnable(isOn);
        pathBtn.setEnable(isOn);
        speakerBtn.setEnable(isOn);
        ptzBtn.setEnable(isOn);
        pathPercent.x = 0;
        pathPercent.y = 0;
        pathView.reset();

        setPtzVisible(false);
        setGyoBtnState(false);
        applySpeakerState(false);
    }

    /**
     * The listener's return value replaces the request, so a refused start leaves the button
     * deselected and the timer hidden. The timer text goes back to 00:00 either way.
     */
    @Override
    public void setRecordBtnState(boolean bRecordStart) {
        if( controlListener!=null )
            bRecordStart = controlListener.onRecord(this,bRecordStart);

        recordBtn.setSel(bRecordStart);
        recordTimeText.setVisibility(bRecordStart?VISIBLE:GONE);
        recordTimeText.setText("00:00");
    }

    /**
     * moreBtn opens and closes the side row of mode buttons.
     */
    @Override
    public void setMoreBtnState(boolean checked) {
        moreBtn.setSel(checked);
        sideLayout.setVisibility(checked?View.VISIBLE:View.GONE);
    }

    @Override
    public void setRollBtnState(boolean checked) {
        rollBtn.setSel(checked);
    }

    @Override
    public void setStopBtnState(boolean checked) {
        stopBtn.setSel(checked);
    }

    /**
     * The value goes to sceneCamBtn.index, which a sceneCamBtn click uses; xyRollFlag is written
     * only by onHraeSliderChanged and releaseBtn.
     */
    @Override
    public void setXyRollFlag(int flag){sceneCamBtn.index = flag;}

    /**
     * Measures how long btn has been selected: while it is not selected, state[0] follows the
     * clock, so once it is selected, now − state[0] is the hold time. With a timeout of 1200, a
     * button selected at t and still selected at t + 1201 is released.
     */
    private void checkHoldTimeout(lxBtn btn, long[] state, long timeout) {
        if (btn == null || state == null) return;

        long now = System.currentTimeMillis();

        if (btn.getSel()) {
            if ((now - state[0]) > timeout) {
                releaseBtn(btn);
            }
        } else {
            state[0] = now;
        }
    }
    /**
     * This runs on the watchdog thread. The selection change is posted so the view is changed only
     * on the UI thread, and xyRollFlag is cleared there together with it, so the stick cannot pick
     * a new roll direction while the button still reads as selected.
     */
    private void releaseBtn(lxBtn btn) {
        if (btn == null) return;

        post(new Runnable() {
            @Override public void run() {
                btn.setSel(false);
                if (btn == rollBtn) {
                    xyRollFlag = 0;
                }
            }
        });
    }
}
