/*
 * Base activity that the other screens extend. On creation it loads a fixed layout with four
 * numbered container views, adds a prompt overlay and a loading overlay to the background view,
 * and records location and storage permission state without asking. It then measures the screen
 * and calls onInitViews followed by onLayoutChanged, so subclasses build their views before
 * placing them. Permission state lives in three int fields: 1 means granted, 0 means not granted
 * or still pending, and -1 means refused with no request made. Request results and the
 * settings-screen result update those fields later. Configuration changes re-apply the locale,
 * re-measure and call onLayoutChanged again, and back presses go through exitApp.
 */
package com.aldeza.lyhfpv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldeza.lyhfpv.myview.lxLoadView;
import com.aldeza.lyhfpv.myview.lxPromitView;
import com.tools.lgUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.PrefStore;
import unnamed.LocaleUtil;
import unnamed.LogUtil;

public class ActBasic extends AppCompatActivity {
    /**
     * Static formatters shared by every subclass. The English locale keeps the digits ASCII
     * whatever the device language. For example, dateFormat gives eight digits and fileTimeFormat
     * gives sixteen.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    public static SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
    public static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public String label = "";
    /**
     * Holds 1 when granted, 0 when not granted or waiting for the user, and -1 when refused with
     * no request made. It is set by checkLocationPermission and by request code 100 in
     * onRequestPermissionsResult.
     */
    public int locationPermState = 0;//Location GPS
    /**
     * Uses the same 1/0/-1 encoding. It is set by checkStoragePermission, by request code 101 and
     * by the settings result for request code 999.
     */
    public int storagePermState = 0;//wr
    /**
     * Only changed by onRequestPermissionsResult, which sets it to 1 when request code 102 is
     * granted.
     */
    public int extraPermState = 0;
    public ViewGroup backgroundView = null;
    /**
     * onCreate fills keys 0 to 3 with the layout's container groups. The map is declared raw, so
     * getContainerView casts on the way out.
     */
    public final Map containerViews = new HashMap<Integer, ViewGroup>();
    public lxLoadView loadView = null;
    public lxPromitView promitView = null;
    /**
     * When true, exitApp asks for a second back press before finishing. lastBackTimeMs holds the
     * time of the press that showed the toast.
     */
    public boolean exitPending = false;
    public long lastBackTimeMs = 0;
    /**
     * Created with the activity, so it posts to the thread that constructed it, which is the main
     * thread.
     */
    public final Handler handler = new Handler();
    public boolean isTablet = false;
    public float statusBarHeight = 0;
    public float navBarHeight = 0;
    public float screenWidth = 0;
    public float screenHeight = 0;
    /**
     * Two percent of the shorter screen side. For example, a 2340x1080 screen gives 21.6.
     */
    public float unitSize = 0;
    public boolean isPortrait = false;

    //request permissions
    public int requestPermission(String permission, int requestCode, boolean showDialogIfNeeded) {
        int result = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1;
        } else if (hasPermission(this, permission)) {
            // Short tag that only feeds the log line.
            String p = "OT";
            if("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission))
                p = "WR";
            else if("android.permission.ACCESS_FINE_LOCATION".equals(permission))
                p = "FL";
            LogUtil.debug("ActBasic", "RequestPower[%s]: 有权限", p);
            return 1;
        } else if (showDialogIfNeeded) {
            // The first-time flag is stored under the permission string itself. It defaults to
            // true when absent, and a stored value that is not a Boolean counts as not first time.
            Object obj = PrefStore.get(this, permission, true);
            boolean isFirstTime= obj instanceof Boolean && (Boolean) obj;
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            String p = "OT";
            if("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission))
                p = "WR";
            else if("android.permission.ACCESS_FINE_LOCATION".equals(permission))
                p = "FL";
            LogUtil.warn("ActBasic", "RequestPower[%s]: 没有权限，向用户申请权限  解释:%d  首次:%d",
                    p, shouldShow?1:0, isFirstTime?1:0);
            if(shouldShow || isFirstTime) {
                // The flag is cleared before asking, so a later refusal with no rationale due
                // falls through to -1.
                if(isFirstTime) PrefStore.put(this, permission, false);
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
            else result = -1;
        }
        return result;
    }

    /**
     * 取得访问位置权限
     */
    public int checkLocationPermission(boolean showDialogIfNeeded) {
        this.locationPermState = requestPermission("android.permission.ACCESS_FINE_LOCATION",
                100, showDialogIfNeeded);
        new StringBuilder().append("checkAccessFLPermis: ").append(this.locationPermState).append("  ").append(showDialogIfNeeded);
        if(this.locationPermState == -1) {
            this.promitView.show(getString(R.string.promitview_title),
                    getString(R.string.lcPermissionRqTip),
                    getString(R.string.tip_NoBtn), getString(R.string.tip_YesBtn), -1, new lxPromitView.ConfirmListener() {
                        public void onConfirm(lxPromitView view, lxPromitView.ConfirmResult returnEvt) {
                            if (returnEvt == lxPromitView.ConfirmResult.Ok) {
                                view.dismiss();
                                lgUtil.openPermissionSettings(ActBasic.this);
                            }
                        }

                        public void onShow(lxPromitView promitview, TextView tv) {
                        }
                    });
        }
        return this.locationPermState;
    }

    /**
     * Below API 23 it reports granted. When the app targets API 23 or higher and the device is not
     * exactly API 23, it uses Context.checkSelfPermission; otherwise it uses PermissionChecker,
     * which also takes app-op state into account. If the app's own package info cannot be found,
     * it reports not granted.
     */
    public final boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                boolean denied = false;
                if (packageInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                    // A result other than PERMISSION_GRANTED counts as denied on both paths.
                    denied = context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
                } else {
                    denied = PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED;
                }
                return !denied;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Each API range sets storagePermState and returns it. Above API 28 it is set to 1 with no
     * request.
     */
    public int checkStoragePermission(boolean showDialogIfNeeded) {
        int sdkVer = Build.VERSION.SDK_INT;
        if(sdkVer > Build.VERSION_CODES.P){ //above Android 9
            return this.storagePermState = 1;
        }
        else if (sdkVer >= Build.VERSION_CODES.R) {
            this.storagePermState = Environment.isExternalStorageManager() ? 1 : 0;
            if (this.storagePermState != 1 && showDialogIfNeeded) {
                this.promitView.show(getString(R.string.promitview_title),
                        getString(R.string.rwPermissionRqTip),
                        getString(R.string.tip_NoBtn), getString(R.string.tip_YesBtn), -1, new lxPromitView.ConfirmListener() {
                            public void onConfirm(lxPromitView view, lxPromitView.ConfirmResult returnEvt) {
                                if (returnEvt == lxPromitView.ConfirmResult.Ok) {
                                    view.dismiss();
                                    startActivityForResult(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"), 999);
                                }
                            }

                            public void onShow(lxPromitView promitview, TextView tv) {
                            }
                        });
            }
        }
        else if (sdkVer > Build.VERSION_CODES.M) {
            this.storagePermState = requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 101, showDialogIfNeeded);
            if (this.storagePermState == -1) {
                this.promitView.show(getString(R.string.promitview_title),
                        getString(R.string.rwPermissionRqTip),
                        getString(R.string.tip_NoBtn), getString(R.string.tip_YesBtn), -1, new lxPromitView.ConfirmListener() {
                            public void onConfirm(lxPromitView view, lxPromitView.ConfirmResult returnEvt) {
                                if (returnEvt == lxPromitView.ConfirmResult.Ok) {
                                    view.dismiss();
                                    lgUtil.openPermissionSettings(ActBasic.this);
                                }
                            }

                            public void onShow(lxPromitView promitview, TextView tv) {
                            }
                        });
            }
        } else {
            this.storagePermState = 1;
        }
        return this.storagePermState;
    }

    public lxLoadView getLoadView() {
        return this.loadView;
    }

    public lxPromitView getPromitView() {
        return this.promitView;
    }

    /**
     * Valid indexes are 0 to 3, the keys filled in onCreate. Any other index returns null.
     */
    public ViewGroup getContainerView(Integer containerIndex) {
        return (ViewGroup) this.containerViews.get(containerIndex);
    }

    public int getStoragePermState() {
        return this.storagePermState;
    }

    /**
     * When exitPending is false, the first call finishes the activity. When it is true, a call
     * more than 2000 ms after lastBackTimeMs shows the toast and restarts the timer. For example,
     * a first press at t=0 shows the toast, since the initial time of 0 is far in the past. A
     * second press at 1500 ms finishes the activity, while one at 2500 ms shows the toast again.
     */
    public final void exitApp() {
        new StringBuilder().append("lgExitApp: ").append(System.currentTimeMillis() - this.lastBackTimeMs > 2000);
        if (!this.exitPending || System.currentTimeMillis() - this.lastBackTimeMs <= 2000) {
            lgUtil.cancelToast();
            finish();
            return;
        }
        this.lastBackTimeMs = System.currentTimeMillis();
        lgUtil.showToast(this, getString(R.string.ShowMsg_DClickExit));
    }

    public void loadLanguage() {
        LocaleUtil.applyLocale(this);
    }

    /**
     * Re-reads the screen metrics into the fields, stretches both overlays to the full screen,
     * then picks the portrait or landscape layout. It dereferences promitView and loadView, so it
     * must run after onCreate has created them. For example, a 2340x1080 landscape configuration
     * sets unitSize to 21.6 and takes layoutLandscape.
     */
    public final void refreshScreenSize(Configuration configuration) {
        isTablet = lgUtil.isLargeScreen(this);
        statusBarHeight = lgUtil.getStatusBarHeight(this);
        navBarHeight = lgUtil.getNavigationBarHeight(this);

        PointF scrsize = lgUtil.getDisplaySize(this, configuration);
        screenWidth = scrsize.x;
        screenHeight = scrsize.y;
        unitSize = Math.min(screenWidth, screenHeight) * 0.02f;

        lgUtil.setViewFrameLayout(0, 0, screenWidth, screenHeight, promitView);
        lgUtil.setViewFrameLayout(0, 0, screenWidth, screenHeight, loadView);

        // Any orientation other than portrait takes the landscape path.
        isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        if(isPortrait)
            layoutPortrait(screenWidth, screenHeight);
        else
            layoutLandscape(screenWidth, screenHeight);
        LogUtil.info("ActBasic","屏幕 WxH:%.0fx%.0f", screenWidth, screenHeight, isPortrait);
    }

    public final void layoutLandscape(float width, float height) {
        LogUtil.info("ActBasic","横屏 WxH:%.0fx%.0f", width, height);
    }

    public final void layoutPortrait(float width, float height) {
        LogUtil.info("ActBasic","竖屏 WxH:%.0fx%.0f", width, height);
    }

    /**
     * Hook called once from onCreate, after the containers and overlays exist and the screen is
     * measured. Subclasses create their views here.
     */
    public void onInitViews() {

    }

    /**
     * Hook called after onInitViews and after each configuration change, with the current screen
     * size in pixels.
     */
    public void onLayoutChanged(float width, float height) {

    }

    /**
     * Hook run from onResume after the superclass resume.
     */
    public void onAfterResume() {
    }

    /**
     * The base context is wrapped with the chosen locale before any resources load, so getString
     * returns strings in that language.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.applyLocale(base));
    }

    /**
     * Request code 999 rechecks all-files access and sets storagePermState to 1 only on API 30 or
     * higher with access granted, otherwise 0. The result is then passed to every fragment in the
     * support fragment manager, so fragments also see results of requests started through the
     * activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 999:
                this.storagePermState = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !Environment.isExternalStorageManager()) ? 0 : 1;
                break;
            case 1000:
                break;
        }
        new StringBuilder().append("onActivityResult: ").append(resultCode).append("   requestCode:").append(requestCode);
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    /**
     * Re-applies the locale, then re-measures before onLayoutChanged, so subclasses receive the
     * new width and height, not the old ones.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        new StringBuilder().append("导航栏 w onConfigurationChanged: ").append(isPortrait ? "竖" : "横");
        loadLanguage();
        refreshScreenSize(newConfig);
        onLayoutChanged(screenWidth, screenHeight);
    }

    /**
     * The steps run in a required order. Containers and overlays must exist before the permission
     * checks, because those may use promitView. The screen must be measured before onInitViews and
     * onLayoutChanged run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕开启
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //添加进管理清单
        lxApplication.getInstance().addActivity(this);
        setContentView(R.layout.act_basic);
        lgUtil.setStatusBarColor(this, Color.BLACK);

        // 重启应用程序后清除所有 fragment数据 和状态
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragmentList = fragmentManager.getFragments();
            new StringBuilder().append("onCreate -->frgmlist: ").append(fragmentList != null ? fragmentList.size() : -1);
            if (fragmentList != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                for (Fragment rmFragment : fragmentList) {
                    fragmentTransaction.remove(rmFragment);
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        loadLanguage();
        containerViews.clear();
        // Containers 0 to 3 come from the act_basic layout and are what getContainerView returns.
        containerViews.put(0, (ViewGroup) findViewById(R.id.act_main0_view));
        containerViews.put(1, (ViewGroup) findViewById(R.id.act_main1_view));
        containerViews.put(2, (ViewGroup) findViewById(R.id.act_main2_view));
        containerViews.put(3, (ViewGroup) findViewById(R.id.act_main3_view));
        backgroundView = findViewById(R.id.act_bg_view);
        backgroundView.setVisibility(View.VISIBLE);
        if (backgroundView != null) {
            promitView = new lxPromitView(this);
            backgroundView.addView(promitView);
            loadView = new lxLoadView(this);
            backgroundView.addView(loadView);
        }
        // Called with false, so startup only records state. No system request is made and no
        // prompt is shown.
        checkLocationPermission(false);
        checkStoragePermission(false);
        refreshScreenSize(getResources().getConfiguration());
        onInitViews();
        onLayoutChanged(screenWidth, screenHeight);
        LogUtil.info("ActBasic","onCreate");
    }

    @Override
    public void onDestroy() {
        lgUtil.cancelToast();
        // Removes the activity from the application's list, matching the addActivity call in
        // onCreate.
        lxApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Keeps getIntent returning the newest intent when an existing instance is brought
            // forward.
            setIntent(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only grants change state. A grant for code 100, 101 or 102 sets the matching field to 1, and
     * a denial leaves the previous value. For example, code 101 with grantResults holding
     * PERMISSION_GRANTED sets storagePermState to 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 100:
                        this.locationPermState = 1;
                        break;
                    case 101:
                        this.storagePermState = 1;
                        break;
                    case 102:
                        this.extraPermState = 1;
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onAfterResume();
        Locale.SIMPLIFIED_CHINESE.getLanguage();
        Locale.CHINESE.getLanguage();
        Locale.TRADITIONAL_CHINESE.getCountry();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The locale is applied before the superclass start.
     */
    @Override
    public void onStart() {
        loadLanguage();
        super.onStart();
    }
}
