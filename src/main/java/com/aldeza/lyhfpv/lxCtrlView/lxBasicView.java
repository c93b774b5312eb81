/*
 * Defines an abstract FrameLayout base for control panels. It holds a listener reference and
 * declares the setters and getters that outside code uses to drive and read button, slider, path
 * and camera-scene state, while layout and drawing are left to subclasses. Callers can hold any
 * subclass as this type and swap panels, using getViewType to tell which kind is active. Two
 * hooks, setSdInFoVsb and updateDevState, have empty bodies, so a subclass ignores them unless it
 * overrides them.
 */
package com.aldeza.lyhfpv.lxCtrlView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calvadex.LxProto;

/**
 * Being abstract, it cannot be created directly; a concrete panel must implement every abstract
 * member declared below.
 */
public abstract class lxBasicView extends FrameLayout {
    /**
     * Nothing in this class assigns it, so it stays null until outside code sets a listener; any
     * subclass that reports input through it has to allow for null.
     */
    public lxCtrlView.CtrlListener controlListener = null;

    /**
     * The constructors only forward to FrameLayout; the (Context, AttributeSet) form is the one
     * Android's layout inflater calls when a subclass is declared in XML.
     */
    public lxBasicView(Context context) {
        super(context);
    }

    public lxBasicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lxBasicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    abstract public void setBackBtnState(boolean press);

    abstract public void setRecordBtnState(boolean press);

    abstract public void setSpkerBtnState(boolean press);

    abstract public void setMoreBtnState(boolean press);

    abstract public void setHlBtnState(boolean press);

    abstract public void setDeviceOrientation(int orientation);

    abstract public void setUpBtnState(boolean press);

    abstract public void setDownBtnState(boolean press);

    abstract public void setMirrorBtnState(boolean press);

    abstract public void setRollBtnState(boolean press);

    abstract public void setGyoBtnState(boolean press);

    abstract public void setHeadlessBtnState(boolean press);

    abstract public boolean getBackBtnState();

    abstract public boolean getRecordBtnState();

    abstract public boolean getGyoBtnState();

    abstract public boolean getMirrorBtnState();

    abstract public boolean getGyoCheckBtnState();

    abstract public boolean getHeadlessBtnState();

    abstract public boolean getHlBtnState();

    /**
     * The int return, unlike the boolean getters around it, lets a subclass report more than a
     * pressed or released state.
     */
    abstract public int getSpeedBtnState();

    abstract public boolean getStopBtnState();

    abstract public boolean getMoreBtnState();

    abstract public boolean getGestureBtnState();

    abstract public boolean getOnoffBtnState();

    abstract public int getPtzUpDnState();

    abstract public boolean getRollBtnState();

    abstract public boolean getUpBtnState();

    abstract public boolean getDownBtnState();

    abstract public boolean getPathBtnState();

    abstract public boolean getVr3DBtnState();

    abstract public boolean getHandFlowState();

    abstract public int getXyRollFlag();

    abstract public boolean getPtzBtnVsbState();

    abstract public void setPtzBtnVsbState(boolean vsb);

    abstract public void setXyRollFlag(int xyRollFlag);

    abstract public void setGyoCheckBtnState(boolean press);

    abstract public void setOnoffBtnState(boolean press);

    abstract public void setPathBtnState(boolean press);

    abstract public void setVr3DBtnState(boolean press);

    abstract public void setHvCamBtnState(boolean press);

    abstract public void setHandFlowBtnState(boolean press);

    abstract public void setPersonFlowBtnState(boolean press);

    abstract public boolean applyFlowMode(boolean appOrCam);

    abstract public void setTrackBtnState(boolean press);

    abstract public void setHvCamBtnVisb(boolean vsb);

    abstract public void setHandFlowVisb(boolean vsb);

    abstract public void setPrsnFlowVisb(boolean vsb);

    abstract public boolean getHvCamBtnState();

    abstract public boolean getSwCamBtnState();

    abstract public void setFbCamBtnState(boolean press);

    abstract public void updateFbCamBtnVisible(boolean vsb);

    abstract public void setSwCamBtnState(boolean press);

    abstract public void setGestureBtnState(boolean press);

    abstract public void setPathPercent(float x, float y);

    //轨迹编辑页上，绿点偏移比例获取（比例相对于绿色进度条的宽高），父按钮有变化时就会更新这些值
    abstract public float getPathPercentX();

    abstract public float getPathPercentY();


    //设置滑杆标尺的位置，offset:相对标尺中心的偏移像素值
    public abstract void setSliderPercent(float percent, int offset);

    /**
     * No setters are declared here for the four tuning values or the slider positions below, so
     * each subclass decides how they change.
     */
    abstract public float getETuningVpercent();

    abstract public float getATuningVpercent();

    abstract public float getRTuningVpercent();

    abstract public float getTTuningVpercent();

    abstract public float getEaSliderXpercent();

    abstract public float getEaSliderYpercent();

    abstract public float getTrSliderXpercent();

    abstract public float getTrSliderYpercent();

    /**
     * An empty default, so calling it on a subclass that does not override it has no effect.
     */
    public void setSdInFoVsb(boolean vsb) {
    }

    abstract public void setCtrlUdrlRLmode(boolean udMode);

    abstract public void setStopBtnState(boolean press);

    /**
     * Device-state messages passed here are dropped unless a subclass overrides this empty body.
     */
    public void updateDevState(LxProto.DevState msg) {
    }

    //设置车机界面的可见与否
    abstract public void setSceneCamVsb(boolean vsb);

    abstract public void setSceneCamState(int state);

    /**
     * Code that holds only this base type can branch on the returned lxCtrlView.ViewType to tell
     * which panel subclass it has.
     */
    abstract public lxCtrlView.ViewType getViewType();

    abstract public void resetControls();

    abstract public void setRecordText(String text);
}
