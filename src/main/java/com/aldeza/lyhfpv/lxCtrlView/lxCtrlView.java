package com.aldeza.lyhfpv.lxCtrlView;

/**
 * Holds what the control overlays share: the kinds of overlay and the listener through which an
 * overlay reports its buttons. Every call comes on the UI thread with the overlay itself first.
 */
public class lxCtrlView {
    public enum ViewType {elxCtrlViewTypeUav}

    public interface CtrlListener {
        // type 0 is a click, 1 a long press
        void onSdInfoClick(lxBasicView view, int type);

        // true accepts the change and the overlay follows it
        boolean onHandFlow(lxBasicView view, boolean on);

        void onPersonFlow(lxBasicView view, boolean on);

        boolean onSpeaker(lxBasicView view, boolean on);

        void onHvCam(lxBasicView view, boolean on);

        void onVr3D(lxBasicView view, boolean on);

        void onFbCam(lxBasicView view, boolean on);

        void onMirror(lxBasicView view, boolean on);

        boolean onSwCam(lxBasicView view, boolean on);

        void onGyo(lxBasicView view, boolean on);

        void onSclValueChanged(lxBasicView view, int value);

        void onSceneCam(lxBasicView view, int index);

        void onScreenshot(lxBasicView view);

        void onExit(lxBasicView view);

        boolean onGesture(lxBasicView view, boolean on);

        void onFolder(lxBasicView view);

        void onMv(lxBasicView view);

        // the value returned becomes the record button's state
        boolean onRecord(lxBasicView view, boolean start);
    }
}
