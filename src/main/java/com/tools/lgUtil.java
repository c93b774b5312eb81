/*
 * Collects static Android helpers for display and system-bar measurement, notch detection,
 * resource lookup by name, size and byte formatting, device information, permission and settings
 * screens, network binding, sharing of images and videos through MediaStore or FileProvider URIs,
 * file listing by extension, and view sizing and background styling. The nested lxFragment is a
 * headless fragment that requestWriteSettings uses to start an activity and deliver its result
 * through ResultCallback. Shared static state is limited to the dateFormat used by getDeviceInfo,
 * the single toast that showToast and cancelToast replace and cancel, and the networkCallback that
 * requestNetworkType swaps on each call. Several lookups chain fallbacks:
 * getStatusBarOrDefaultHeight, getMipmapOrDrawableId, getImageContentUri and the permission
 * screens each try one source and move on when it yields 0, null or an exception.
 */
package com.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.aldeza.lyhfpv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.MediaUriUtil;
import unnamed.LogUtil;
import unnamed.FileUtil;

/**
 * 文件描述：常用工具类
 */
public abstract class lgUtil {

    /**
     * Shared pattern with milliseconds, used by getDeviceInfo to print the build time;
     * SimpleDateFormat keeps mutable state, so calls from several threads at once must not use
     * this instance together.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * 用于接收 startActivityForResult 结果的 Fragment
     */
    public static class lxFragment extends Fragment {
        /**
         * Receives the outcome of a request: onResult gets the returned Intent on RESULT_OK,
         * onCancel fires for any other result code, and onGranted is called by
         * requestWriteSettings directly when no screen needs to be shown, never by the fragment
         * itself.
         */
        public interface ResultCallback {
            void onResult(Intent data);
            void onGranted();
            void onCancel();
        }

        /**
         * Set by startForResult just before the launch and read in onActivityResult; a later
         * startForResult on the same fragment replaces it, so only the latest caller hears the
         * result.
         */
        public ResultCallback callback = null;

        /**
         * Attaches or reuses the headless fragment and starts the intent from it, so the result
         * comes back to the fragment instead of the activity. Returns null and starts nothing when
         * activity is null, and then the callback is never called.
         */
        public static lxFragment launch(Activity activity, Intent intent, ResultCallback callback) {
            lxFragment resultFragment = getOrAddFragment(activity);
            if (resultFragment != null) {
                resultFragment.startForResult(intent, callback);
            }
            return resultFragment;
        }

        /**
         * The fixed tag keeps at most one such fragment per activity's FragmentManager; a second
         * launch before removal reuses the existing one.
         */
        public static lxFragment getOrAddFragment(Activity activity) {
            if (activity == null) {
                return null;
            }
            FragmentManager fragmentManager = activity.getFragmentManager();
            lxFragment resultFragment = (lxFragment) fragmentManager.findFragmentByTag("ActivityResultPermissionUtilsResult");
            if (resultFragment == null) {
                resultFragment = new lxFragment();
                fragmentManager.beginTransaction()
                        .add(resultFragment, "ActivityResultPermissionUtilsResult")
                        .commit();
                // Runs the add right away so the fragment is attached when startForResult calls
                // startActivityForResult; a fragment not yet attached to an activity throws
                // IllegalStateException there.
                fragmentManager.executePendingTransactions();
            }
            return resultFragment;
        }

        /**
         * Skips removal when the activity is gone or finishing, since the fragment goes away with
         * it; commitAllowingStateLoss lets removal proceed even after the activity has saved its
         * state, which can be the case right after returning from another activity.
         */
        public final void removeFragment() {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        public void startForResult(Intent intent, ResultCallback callback) {
            this.callback = callback;
            // Fixed request code 100; onActivityResult ignores every other code, so only results
            // of this call reach the callback.
            startActivityForResult(intent, 100);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 100) {
                if (resultCode == Activity.RESULT_OK) {
                    if (callback != null) {
                        callback.onResult(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
                new StringBuilder().append("dev  Intent 跳转返回: ").append(resultCode == Activity.RESULT_OK);
                // Removes the fragment after each handled result, so the next launch adds a fresh
                // one and the tag lookup finds nothing left over.
                removeFragment();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only forwards to the base class; no permission request is made or answered through
            // this fragment.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 获取 安全高度（竖屏、横屏，不包含导航栏）： 组合高度 [宽度x高度]
     * @param activity
     * @param newConfig
     * @return
     */
    public static PointF getDisplaySize(Activity activity, Configuration newConfig) {
        // Compares the real display size, which includes system bars, with the size available to
        // the app to decide how much the navigation bar takes. Equal heights mean no bar reduces
        // the app area, so the app size is returned. With gesture navigation on, the full real
        // height is returned. Otherwise the navigation_bar_height dimension is subtracted from the
        // real height: real 2400 with a 126 px bar gives 2274. Width is the app width in every
        // branch; the orientation flag only feeds the log lines.
        Resources resources = activity.getResources();
        Configuration config = newConfig == null ? resources.getConfiguration() : newConfig;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the areas under system decorations, while getMetrics reports the
        // area the app window gets; the height comparison below decides between them.
        display.getRealMetrics(displayMetrics);
        display.getMetrics(dm);

        boolean isPort = (config.orientation == Configuration.ORIENTATION_PORTRAIT);
        DisplayMetrics resourceMetrics = resources.getDisplayMetrics();

        if (displayMetrics.heightPixels == dm.heightPixels) {
            LogUtil.info("lgUtil", "导航栏 %dx%d %dx%d %dx%d %s --", displayMetrics.widthPixels, displayMetrics.heightPixels, dm.widthPixels, dm.heightPixels, resourceMetrics.widthPixels, resourceMetrics.heightPixels, isPort ? "竖" : "横");
            return new PointF(dm.widthPixels, dm.heightPixels);
        }else {
            if (isGestureNavigation(activity)) {
                LogUtil.info("lgUtil", "导航栏 %dx%d %dx%d %dx%d %s ++", displayMetrics.widthPixels, displayMetrics.heightPixels, dm.widthPixels, dm.heightPixels, resourceMetrics.widthPixels, resourceMetrics.heightPixels, isPort ? "竖" : "横");
                return new PointF(dm.widthPixels, displayMetrics.heightPixels);
            }
            int navBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
            LogUtil.info("lgUtil", "导航栏 %dx%d %dx%d %dx%d %s ntvH:%d", displayMetrics.widthPixels, displayMetrics.heightPixels, dm.widthPixels, dm.heightPixels, resourceMetrics.widthPixels, resourceMetrics.heightPixels, isPort ? "竖" : "横", navBarHeight);
            return new PointF(dm.widthPixels, displayMetrics.heightPixels - navBarHeight);
        }
    }

    public static int getFallbackResId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return 0;
    }

    public static String getMemoryUsage(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalMemorySize = memoryInfo.totalMem;
        long availableMemorySize = memoryInfo.availMem;
        return String.format(Locale.ENGLISH, "可用/总共:%s/%s", Formatter.formatFileSize(context, availableMemorySize), Formatter.formatFileSize(context, totalMemorySize));
    }

    /**
     * Looks in mipmap first and then drawable of the app's own package, so a name present in both
     * resolves to the mipmap one; returns 0 for an empty name or when neither type has a resource
     * of that name.
     */
    public static int getMipmapOrDrawableId(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "mipmap", packageName);
        if (resId == 0) {
            resId = context.getResources().getIdentifier(name, "drawable", packageName);
        }
        return resId;
    }

    /**
     * 通过 名字获取 资源ID
     * @param name
     * @return
     */
    public static int getResIdByName(String name) {
        // Reflects over the compiled R.drawable class first; only when that yields 0, for an
        // unknown name or a reflection failure, is getFallbackResId asked.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        int rid = getFieldValue(name);
        if (rid == 0) {
            rid = getFallbackResId(name);
        }
        return rid;
    }

    /**
     * 通过反射按名字读取 R.drawable 中的静态字段值
     * @param name
     * @return
     */
    public static int getFieldValue(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        try {
            // getField only finds public fields, which R.drawable constants are; an unknown name
            // throws NoSuchFieldException, caught below as 0.
            Field field = R.drawable.class.getField(name);
            // For a static field the argument to getInt is ignored, so passing the name string
            // instead of an instance still reads the constant.
            return field.getInt(field.getName());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 返回 (15 M) 之类的 组合
     * @param volume
     * @return
     */
    public static String formatSizeBinary(long volume) {
        // The unit index is floor(log base 1024 of volume): 1536 gives about 1.06, index 1, and
        // 1536 / 1024 = 1.5 prints as "1.5 KB"; 1023 stays at index 0 as "1,023 B". Values of
        // 1024^5 and above map past TB and return "?", and zero or negative input returns "0"
        // without a unit.
        if (volume <= 0) {
            return "0";
        }
        String[] volFormat = {"B", "KB", "MB", "GB", "TB"};
        // Dividing two base-10 logarithms gives the base-1024 logarithm; the int cast truncates
        // toward zero, which for a volume of at least 1 is the floor.
        int levelOfVol = (int) (Math.log10(volume) / Math.log10(1024));
        if (levelOfVol < 0 || levelOfVol > 4) {
            return "?";
        }
        // One optional fraction digit with grouping, using the default locale's symbols and
        // DecimalFormat's half-even rounding, so 1.25 prints as "1.2".
        DecimalFormat df = new DecimalFormat("#,##0.#");
        return df.format(volume / Math.pow(1024, levelOfVol)) + " " + volFormat[levelOfVol];
    }

    public static String formatSizeShort(long volume) {
        // Same scheme as formatSizeBinary with one-letter units and up to two fraction digits:
        // 1500 bytes is 1500 / 1024 ≈ 1.465, printed as "1.46 K".
        if (volume <= 0) {
            return "0";
        }
        String[] volFormat = {"B", "K", "M", "G", "T"};
        int levelOfVol = (int) (Math.log10(volume) / Math.log10(1024));
        if (levelOfVol < 0 || levelOfVol > 4) {
            return "?";
        }
        DecimalFormat df = new DecimalFormat("#,##0.##");
        return df.format(volume / Math.pow(1024, levelOfVol)) + " " + volFormat[levelOfVol];
    }

    public static String formatSizeLower(long size) {
        // Same scheme as formatSizeBinary with lowercase unit labels; the value is still counted
        // in steps of 1024, so 2048 prints "2 Kb".
        if (size <= 0) {
            return "0";
        }
        String[] volFormat = {"b", "Kb", "Mb", "Gb", "Tb"};
        int levelOfVol = (int) (Math.log10(size) / Math.log10(1024));
        if (levelOfVol < 0 || levelOfVol > 4) {
            return "?";
        }
        DecimalFormat df = new DecimalFormat("#,##0.#");
        return df.format(size / Math.pow(1024, levelOfVol)) + " " + volFormat[levelOfVol];
    }

    /**
     * 获取状态栏高度
     * @param context  Context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A resource id of 0 means the platform has no dimen of that name, and 0 is returned
        // instead of calling getDimensionPixelSize with it.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 通过反射获取状态栏高度
     * @param context  Context
     * @return
     */
    public static int getStatusBarHeightInternal(Context context) {
        // Reaches the same dimension through the internal com.android.internal.R$dimen class by
        // reflection; any failure, such as the class or field being unreachable, is printed and
        // leaves the result at 0.
        int statusHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            // The field holds the int resource id; going through toString and parseInt turns the
            // boxed value back into an int.
            int dimenId = Integer.parseInt(field.get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(dimenId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * 获取状态栏高度
     * @param context
     * @return
     */
    public static float getStatusBarOrDefaultHeight(Context context) {
        // Falls back in three steps, moving on only while the height is 0 or less: the public
        // resource, then the internal reflective lookup, then getDefaultBarHeight's 20 dp
        // estimate.
        float statusBarHeight = getStatusBarHeight(context);
        if (statusBarHeight <= 0) {
            statusBarHeight = getStatusBarHeightInternal(context);
        }
        if (statusBarHeight <= 0) {
            statusBarHeight = getDefaultBarHeight(context);
        }
        return statusBarHeight;
    }

    /**
     * 获取 默认状态栏高度
     * @param ctx
     * @return
     */
    public static float getDefaultBarHeight(Context ctx) {
        // Converts 20 dp to pixels and rounds up: density 2.75 gives 55, density 1.5 gives 30.
        return (float) Math.ceil(20 * ctx.getResources().getDisplayMetrics().density);
    }

    public static Uri getVideoContentUri(Context context, String filePath, Uri uri) {
        // Needs a non-null context, a table uri and the path of an existing file, else returns
        // null. From Android Q the lookup is left to MediaUriUtil with false as its third
        // argument, where getImageContentUri passes true. Before Q the MediaStore table given by
        // uri is searched for a row whose DATA column equals the absolute path, and the row id is
        // appended to uri, so id 42 gives uri + "/42".
        if (context == null || filePath == null || filePath.equals("") || uri == null) {
            return null;
        }

        File videoFile = new File(filePath);
        if (!videoFile.exists()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaUriUtil.getContentUri(context, videoFile, false);
        }
        Uri videoUri = null;
        String path = videoFile.getAbsolutePath();
        String dataColumn = MediaStore.Video.Media.DATA;
        // The path goes in as a selection argument rather than inside the selection text, so
        // quotes or other characters in file names do not change the query.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media._ID}, dataColumn + "=?", new String[]{path}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                if (idIndex >= 0) {
                    long id = cursor.getLong(idIndex);
                    videoUri = Uri.withAppendedPath(uri, "" + id);
                }
            }
            cursor.close();
        } else {  //查询不到时手动添加
            ContentValues values = new ContentValues();
            values.put("_data", path);
            videoUri = context.getContentResolver().insert(uri, values);
        }
        return videoUri;
    }

    public static String getWifiSsid(Context context) {
        // Tries the active NetworkInfo first, whose extra info holds the SSID on a Wi-Fi
        // connection, then WifiManager when that gives null or an empty string. Both sources
        // report the SSID wrapped in double quotes, which are stripped, so "\"HomeNet\"" becomes
        // HomeNet. The result stays null or empty when neither source has a value.
        if (context == null)
            return null;
        String ssid = null;
        // Both system services are fetched from the application context, so no activity is held by
        // them.
        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            try {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    ssid = networkInfo.getExtraInfo();
                if (ssid != null)
                    ssid = ssid.replaceAll("\"", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(ssid)) {
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String wifiSsid = wifiManager.getConnectionInfo().getSSID();
            if (wifiSsid != null)
                ssid = wifiSsid.replaceAll("\"", "");
        }
        return ssid;
    }

    /**
     * 跳转到华为权限设置界面
     * @param context
     */
    public static void openHuaweiPermissionSettings(Context context) {
        // Targets a vendor permission manager by explicit component, with NEW_TASK so a
        // non-Activity context can start it; when that component does not exist, startActivity
        // throws and the generic app detail screen from getAppDetailIntent opens instead.
        if (context == null) return;
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception ae) {
            ae.printStackTrace();
            context.startActivity(getAppDetailIntent(context));
        }
    }

    /**
     * 跳转到魅族权限设置界面
     * @param context
     */
    public static void openMeizuPermissionSettings(Context context) {
        // Uses a vendor action with the package name in the packageName extra; if no activity
        // handles the action, startActivity throws and the generic app detail screen opens
        // instead.
        if (context == null) return;
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.aldeza.lyhfpv");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(getAppDetailIntent(context));
        }
    }

    /**
     * 跳转到小米权限设置界面
     * @param context
     */
    public static void openXiaomiPermissionSettings(Context context) {
        // Tries two editor activities of the vendor security app in order, each with this app's
        // package name as extra_pkgname, and opens the generic app detail screen only after both
        // starts throw.
        if (context == null) return;
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(localIntent);
        } catch (Exception e) {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(localIntent);
            } catch (Exception ee) {
                context.startActivity(getAppDetailIntent(context));
            }
        }
    }

    /**
     * 打开应用详情设置界面
     * @param activity
     */
    public static void openAppDetailSettings(Activity activity) {
        // Starts the system app details screen for this package straight from the activity, so
        // unlike getAppDetailIntent no NEW_TASK flag is needed.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));    // 根据包名打开对应的设置界面
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);   // 不在最近任务列表中显示
        activity.startActivity(intent);
    }

    /**
     * 权限设置
     * @param context
     */
    public static void openPermissionSettings(Context context) {
        if (context == null) return;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        String brand = Build.BRAND;
        // Build.BRAND is compared in lowercase, so brand strings that differ only in case select
        // the same screen; any brand not listed gets the generic app detail screen.
        if (TextUtils.equals(brand.toLowerCase(), "redmi") || TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
            openXiaomiPermissionSettings(context);
        } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
            openMeizuPermissionSettings(context);
        } else if (TextUtils.equals(brand.toLowerCase(), "huawei") || TextUtils.equals(brand.toLowerCase(), "honor")) {
            openHuaweiPermissionSettings(context);
        } else {
            context.startActivity(getAppDetailIntent(context));
        }
    }

    /**
     * 大屏幕的设备
     * @param context
     * @return
     */
    public static boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout; the large and xlarge size classes pass, small
        // and normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 华为刘海屏判断
     * @param context
     * @return
     */
    public static boolean hasHuaweiNotch(Context context) {
        // Calls a vendor utility class by reflection through the app's class loader; on devices
        // without it loadClass throws, and catching Throwable turns any reflective error into
        // false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * oppo刘海屏判断
     * @param context
     * @return
     */
    public static boolean hasOppoNotch(Context context) {
        // Checks a vendor system feature through PackageManager; false when the device does not
        // declare it.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * vivo刘海屏判断
     * @param context
     * @return
     */
    public static boolean hasFtNotch(Context context) {
        // Same reflective pattern as hasHuaweiNotch against a vendor feature class with a fixed
        // feature id; a missing class or method gives false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 检测是否是刘海屏
     * @param activity
     * @return
     */
    public static boolean hasNotch(Activity activity) {
        // The vendor checks run first and stop at the first true. Only when all report no notch is
        // the platform DisplayCutout asked, which exists from Android P and only once the decor
        // view is attached, so a call in onCreate can report false on a notched screen that no
        // vendor check recognises.
        boolean notch = false;
        // The system property is only read when isXiaomiDevice is true; elsewhere
        // getSystemPropertyInt returns 0 and this term is false.
        if (getSystemPropertyInt("ro.miui.notch", activity) == 1 || hasHuaweiNotch(activity) || hasOppoNotch(activity) || hasFtNotch(activity)) {
            notch = true;
        } else {
            notch = getDisplayCutout(activity) != null;
        }
        return notch;
    }

    /**
     * Returns null below Android P, while the root window insets are not yet available, or when
     * the display has no cutout.
     */
    public static DisplayCutout getDisplayCutout(Activity activity) {
        DisplayCutout displayCutout = null;
        View decor = activity.getWindow().getDecorView();
        if (decor != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets windowInsets = decor.getRootWindowInsets();
                if (windowInsets != null) {
                    displayCutout = windowInsets.getDisplayCutout();
                }
            }
        }
        return displayCutout;
    }

    /**
     * 清空 WebView 缓存后加载网页
     * @param webView
     * @param url
     * @param client
     */
    public static void loadWebPage(WebView webView, String url, WebViewClient client) {
        // Clears cache, back history, form data and stored SSL decisions before loading, so the
        // page starts without earlier state. The cache mode prefers cached resources even when
        // expired, but right after clearCache(true) there are none, so the first load goes to the
        // network and later loads in this WebView may come from cache.
        if (webView == null)
            return;
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearSslPreferences();
        webView.loadUrl(url);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        new StringBuilder().append("网页加载: ").append(url);
    }

    /**
     * 获取系统配置属性
     * android.os.SystemProperties.getInt
     * @param context
     */
    public static int getSystemPropertyInt(String name, Context context) {
        // Reads an int system property through the hidden
        // android.os.SystemProperties.getInt(String, int) by reflection, with 0 as default. The
        // lookup only happens when isXiaomiDevice is true; on any other device, or when reflection
        // fails, 0 is returned.
        int ret = 0;
        if (isXiaomiDevice()) {
            try {
                ClassLoader cl = context.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                //参数类型
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                Method get = SystemProperties.getMethod("getInt", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = new String(name);
                valueArgs[1] = new Integer(0);
                // getInt is static, so the class object passed as receiver is ignored; the boxed
                // Integer result is unboxed into ret.
                ret = (Integer) get.invoke(SystemProperties, valueArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static boolean isXiaomiDevice() {
        // Exact, case-sensitive comparison with Build.MANUFACTURER, so a value differing only in
        // case does not match.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 系统语言
     * @return
     */
    public static String getSystemLanguage() {
        // Only the language code, such as "zh" or "en", without region.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 设备信息
     * @param context Context
     * @return
     */
    public static String getDeviceInfo(Context context) {
        // Builds multi-line text from Build fields, memory, language, brand, model, OS and SDK
        // version and app name, closed by a separator line. Errors in the first block of Build
        // fields are swallowed and the text keeps what was appended so far; the later lines sit
        // outside the try, so an exception there reaches the caller.
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("手机主板:" + Build.BOARD);
            sb.append("\n手机制造商:" + Build.PRODUCT);
            sb.append("\n启动程序:" + Build.BOOTLOADER);
            sb.append("\n设备驱动:" + Build.DEVICE);
            sb.append("\n屏幕驱动:" + Build.DISPLAY);
            sb.append("\n硬件名称:" + Build.HARDWARE);
            sb.append("\nHOST   :" + Build.HOST);
            sb.append("\n修订版本:" + Build.ID);
            sb.append("\n硬件序列:" + Build.SERIAL);
            sb.append("\nBuild标识:" + Build.TAGS);
            // Build.TIME is in milliseconds since the epoch, printed with the shared dateFormat in
            // the device's default time zone.
            sb.append("\nBuild时间:" + dateFormat.format(new Date(Build.TIME)));
            sb.append("\nbuild类型:" + Build.TYPE);
            sb.append("\nUSER    :" + Build.USER);

            sb.append("\nCpu架构2:" + Build.CPU_ABI2);
            sb.append("\nCpu架构:" + Build.CPU_ABI);
            String cpuABIs = "";
            if (Build.SUPPORTED_ABIS != null) {
                // Joins the supported ABIs with ", ": {"arm64-v8a", "armeabi-v7a"} becomes
                // "arm64-v8a, armeabi-v7a"; the index check keeps the separator off the first
                // entry.
                int index = 0;
                for (String abi : Build.SUPPORTED_ABIS) {
                    cpuABIs += (index++ == 0 ? "" : ", ") + abi;
                }
            }
            // The line is left out when no ABI was listed.
            if (cpuABIs != null && cpuABIs.length() > 0)
                sb.append("\nCpu架构:[" + cpuABIs + "]");
        } catch (Exception e) {

        }
        sb.append("\nARM信息:" + getMemoryUsage(context));
        sb.append("\n系统语言:" + getSystemLanguage());
        sb.append("\n手机品牌:" + Build.BRAND);
        sb.append("\n手机型号:" + Build.MODEL);
        sb.append("\n系统版本:" + getOsVersion());
        sb.append("\nSDK版本:" + getSdkVersion());
        // Resolved from the app's string resources, so it follows the current locale.
        sb.append("\nAPP名称:" + context.getString(R.string.app_name));
        sb.append("\nAPP包名:com.aldeza.lyhfpv");
        sb.append("\nAPP版本:v1.0.1(2)");
        sb.append("\n++++++++++++++++++++++++++++++\n");
        return sb.toString();
    }

    /**
     * 导航栏显示隐藏的 Settings Key
     * @return
     */
    public static String getNavigationBarKey() {
        // Maps Build.BRAND, ignoring case, to the name of a Settings.Global key holding whether
        // the navigation bar is hidden; an empty brand and any brand not listed both get the
        // default key. isGestureNavigation reads the key chosen here.
        String rom = Build.BRAND;
        if (TextUtils.isEmpty(rom))
            return "navigationbar_is_min";

        if (rom.equalsIgnoreCase("HUAWEI")) {
            return "navigationbar_is_min";
        } else if (rom.equalsIgnoreCase("XIAOMI")) {
            return "force_fsg_nav_bar";
        } else if (rom.equalsIgnoreCase("VIVO")) {
            return "navigation_gesture_on";
        } else if (rom.equalsIgnoreCase("OPPO")) {
            return "navigation_gesture_on";
        } else {
            return "navigationbar_is_min";
        }
    }

    /**
     * 获取导航栏高度
     * @param context Context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        // Returns 0 when isGestureNavigation reports a hidden bar, otherwise the platform
        // navigation_bar_height dimension in pixels.
        if (isGestureNavigation(context)) { //不显示导航栏
            return 0;
        }
        //获取NavigationBar的高度
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }


    /**
     * 检查是否具有修改系统设置的权限
     * @return 0 不可写，1可写，-1 无效判断
     */
    public static int canWriteSettings(Context context) {
        // Returns 1 or 0 from Settings.System.canWrite on Android M and above; below M returns -1,
        // since that runtime check only exists from M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isCanWrite = Settings.System.canWrite(context);
            return isCanWrite ? 1 : 0;
        } else {
            return -1;
        }
    }

    /**
     * 询问 Android M以上修改系统设置权限
     * @param activity
     */
    public static void requestWriteSettings(Activity activity, lxFragment.ResultCallback callback) {
        // Three outcomes: below M, onGranted runs at once; on M and above with the permission
        // already held, onResult runs at once with null data; otherwise the system write-settings
        // screen for this package opens through lxFragment, and the callback hears onResult or
        // onCancel from its result code. Callers must therefore accept a null Intent in onResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                // Started in this task, so the result comes back once the user has answered.
                Intent _Intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                lxFragment.launch(activity, _Intent, callback);
            } else {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        } else {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    /**
     * Selects the transport requested by requestNetworkType; any value other than WiFi requests
     * cellular.
     */
    public enum NetworkType {
        WiFi, CELLULAR;
    }

    // The callback of the last request; it is unregistered before a new request is made.
    private static ConnectivityManager.NetworkCallback networkCallback = null;

    /**
     * 请求指定类型的网络，并将进程绑定到该网络
     * @param activity
     * @param networkType
     */
    public static void requestNetworkType(Activity activity, NetworkType networkType) {
        // Asks the system for a network of the chosen transport with internet capability and, when
        // one becomes available, binds the whole process to it, so sockets opened anywhere in the
        // process use that network. Failures, such as a SecurityException when the network-change
        // permission is missing, are printed and no request stays registered for this call.
        try {
            final ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder;
            if (networkType == NetworkType.WiFi) {
                builder = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            } else {
                builder = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // The callback is registered with no timeout and is kept until the next request
            // replaces it. onAvailable can fire again for each new matching network, and the
            // process is rebound each time.
            if (networkCallback != null) connManager.unregisterNetworkCallback(networkCallback);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The binding is cleared and then set to the new network; M and above use
                        // bindProcessToNetwork, older versions the static
                        // setProcessDefaultNetwork, and both act on the whole process.
                        connManager.bindProcessToNetwork(null);
                        connManager.bindProcessToNetwork(network);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(null);
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    new StringBuilder().append("dev 设置网络类型: ").append(network.toString());
                }
            };
            connManager.requestNetwork(builder.build(), networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP means that when the target activity is already in the task,
     * everything above it is finished and the existing instance receives the intent in onNewIntent
     * instead of being recreated. A null class or context starts nothing.
     */
    public static void startActivityClearTop(Context context, Class clss, Bundle pBundle) {
        if (clss == null || context == null) {
            return;
        }
        Intent _Intent = new Intent();
        _Intent.setClass(context, clss);
        _Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (pBundle != null) {
            _Intent.putExtras(pBundle);
        }
        context.startActivity(_Intent);
    }

    /**
     * Same flags as startActivityClearTop, but the result with pRequestCode is delivered to aty's
     * onActivityResult.
     */
    public static void startActivityClearTopForResult(Activity aty, Class clss, Bundle pBundle, int pRequestCode) {
        if (clss == null || aty == null) {
            return;
        }
        Intent _Intent = new Intent();
        _Intent.setClass(aty, clss);
        _Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (pBundle != null) {
            _Intent.putExtras(pBundle);
        }
        aty.startActivityForResult(_Intent, pRequestCode);
    }

    /**
     * The toast last shown by showToast; showToast and cancelToast both cancel and clear it, so at
     * most one toast from these helpers is visible at a time.
     */
    public static Toast toast = null;

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * 测量 TextView 文本宽度
     * @return
     */
    public static float measureTextWidth(TextView textView) {
        // Measures the whole text as one line with the view's current paint, so font, size and
        // style count but wrapping, padding and compound drawables do not; a null view gives 0.
        if (textView == null) {
            return 0;
        }

        TextPaint paint = textView.getPaint();
        String text = textView.getText().toString();
        return paint.measureText(text);

    }

    /**
     * Shows at most 100 bytes of the first min(data.length, length): with 150 bytes and length
     * 200, len is 150, 100 bytes follow "[100/150] HEX->{ " and a note gives the 50 left out. Null
     * data or a non-positive length gives an empty string.
     */
    public static String formatBytesDump(String tag, boolean isHex, byte[] data, int length) {
        String sRet = "";
        if (data == null || length <= 0) {
            return sRet;
        }
        int len = Math.min(data.length, length);
        final int maxDataLen = 100;
        length = Math.min(maxDataLen, len);
        String format = String.format(Locale.ENGLISH, "[%d/%d]", length, len);
        sRet += format + " " + (isHex ? "HEX" : "DEC") + "->{ ";
        for (int i = 0; i < length; i++) {
            if (isHex) {
                // %02x on a byte prints its unsigned two-digit value, so -1 prints as "ff";
                // decimal mode prints the signed value left-aligned in three columns, so -1 prints
                // as "-1 ".
                sRet += String.format(Locale.ENGLISH, "%02x ", data[i]);
            } else {
                sRet += String.format(Locale.ENGLISH, "%-3d ", data[i]);
            }

        }

        if (length < len) {
            sRet += " ...(还有" + (len - length) + "个字节没显示) ";
        }
        sRet += "}";
        if (tag != null) {
            new StringBuilder().append(tag).append(" ").append(sRet);
        }
        return sRet;
    }

    /**
     * 保存 Bitmap 到本地
     * @param bmp
     * @param fileName 完整路径
     */
    public static void saveBitmapAsJpeg(Bitmap bmp, String fileName) {
        // Replaces any file at the path with the bitmap compressed as JPEG at quality 100; the
        // parent directory must already exist, since FileOutputStream does not create it, and
        // errors are only printed.
        if (bmp == null || fileName == null) {
            return;
        }
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        // try-with-resources closes the stream even when compress or flush throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toast 提示
     * @param ctx
     * @param info
     */
    public static void showToast(Context ctx, String info) {
        // A null context or null or empty text shows nothing and leaves any current toast
        // untouched.
        if (ctx == null || info == null || info.equals("")) {
            return;
        }

        // Cancels the previous toast first, so quick successive calls replace the message rather
        // than queueing behind it.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(ctx, info, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 分享 图片
     * @param pActivity
     * @param fileList
     * @param sharingTitle
     * @param reqCode
     */
    public static int shareImages(Activity pActivity, List<String> fileList, String sharingTitle, int reqCode) {
        // Converts each path to a content URI and opens the system share chooser. Returns -1 for a
        // null activity or list, -2 when no path produced a URI, and 0 after starting the chooser.
        // Paths without a URI are skipped, so a list of three with one missing file shares two
        // before Android N.
        if (pActivity == null || fileList == null) {
            return -1;
        }

        Intent shareIntent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        for (String file : fileList) {
            int what = 0;
            Uri shareUri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                shareUri = getImageContentUri(pActivity, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (shareUri == null) {
                    shareUri = getImageContentUri(pActivity, file, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    // what only tags the URI source in the log line: 0 external table, 1 internal
                    // table, 2 FileProvider.
                    what = 1;
                }
            } else {    //SDK_INT >= 24      安卓7.0以上
                what = 2;
                shareUri = FileProvider.getUriForFile(pActivity, pActivity.getPackageName() + ".fileprovider", new File(file));
            }
            if (shareUri == null) {
                continue;
            }
            imageUris.add(shareUri);
            new StringBuilder().append("ShareImages: [").append(what).append("]:").append(shareUri);
        }

        if (imageUris.size() == 0) {
            return -2;
        }

        // One URI goes out with ACTION_SEND and a single EXTRA_STREAM, several with
        // ACTION_SEND_MULTIPLE and a list; the grant flags let the receiving app open the content
        // URIs without storage permissions of its own.
        if (imageUris.size() == 1) {
            shareIntent.setAction(Intent.ACTION_SEND);  //设置分享行为
            shareIntent.setType("image/*");    //设置分享图片类型
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));//添加分享内容
            pActivity.startActivity(Intent.createChooser(shareIntent, sharingTitle));
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);  //设置分享行为
            shareIntent.setType("image/*");    //设置分享图片类型
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);//添加分享内容
            pActivity.startActivity(Intent.createChooser(shareIntent, sharingTitle));
        }

        return 0;

    }

    public static Uri getImageContentUri(Context context, String filePath, Uri uri) {
        // Null or empty paths return null; a path that does not exist is logged and returns null.
        // From Android Q the URI comes from MediaUriUtil with true as third argument. Before Q the
        // given MediaStore table is searched by absolute path in the DATA column, and when no row
        // matches, or the cursor is null, a row with that path is inserted and its URI returned.
        if (context == null || filePath == null || filePath.equals("")) {
            return null;
        }

        File imageFile = new File(filePath);
        if (!imageFile.exists()) {
            LogUtil.error("lgUtil", "getImageContentUri: 路径不存在:%s", filePath);
            return null;
        }

        // what records which step produced the result for the error log: 1 MediaUriUtil, 2
        // existing row, 3 insert.
        int what = 0;
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            what = 1;
            imageUri = MediaUriUtil.getContentUri(context, imageFile, true);
        } else {
            String path = imageFile.getAbsolutePath();
            String dataColumn = MediaStore.Images.Media.DATA;
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media._ID}, dataColumn + "=?", new String[]{path}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    if (idIndex >= 0) {
                        long id = cursor.getLong(idIndex);
                        imageUri = Uri.withAppendedPath(uri, "" + id);
                        what = 2;
                    }
                }
                cursor.close();
            }
            if (imageUri == null) {  //查询不到时手动添加
                ContentValues values = new ContentValues();
                values.put("_data", path);
                imageUri = context.getContentResolver().insert(uri, values);
                what = 3;
            }
        }
        if (imageUri == null)
            LogUtil.error("lgUtil", "getImageContentUri 加载异常[%d]:%s", what, filePath);
        return imageUri;
    }

    /**
     * 调用系统浏览器 打开链接
     * @param pContext
     * @param url
     */
    public static void openWebUrl(Context pContext, String url) {
        new StringBuilder().append("openWebUrl 0: ").append(url).append("  isMain:").append(isMainThread());
        // Hands the URL to whichever app handles ACTION_VIEW for it; no NEW_TASK flag is added, so
        // pContext should be an Activity, and when no app handles the URI startActivity throws
        // ActivityNotFoundException to the caller.
        Uri uri = Uri.parse(url);
        Intent _Intent = new Intent(Intent.ACTION_VIEW, uri);
        pContext.startActivity(_Intent);
        new StringBuilder().append("openWebUrl 1: ").append(uri);
    }

    /**
     * 判断是不是主线程
     * @return
     */
    public static boolean isMainThread() {
        // Compares the main looper with the calling thread's looper; a thread without a looper
        // gets null and so reports false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 分享 视频
     * @param pContext
     */
    public static int shareVideo(Context pContext, String filePath, String sharingTitle) {
        // Returns -1 for a null context or path, -2 when no URI could be made, 0 after starting
        // the chooser. Before Android N the internal MediaStore table is tried first and the
        // external one second, the reverse of shareImages; from N the FileProvider URI is built
        // from the path, which checks no file existence.
        if (pContext == null || filePath == null) {
            return -1;
        }

        Uri shareUri = null;
        int what = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            shareUri = getVideoContentUri(pContext, filePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (shareUri == null) {
                shareUri = getVideoContentUri(pContext, filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                what = 1;
            }
        } else {    //SDK_INT >= 24      安卓7.0以上
            what = 2;
            shareUri = FileProvider.getUriForFile(pContext, pContext.getPackageName() + ".fileprovider", new File(filePath));
        }

        if (shareUri == null) {
            return -2;
        }

        new StringBuilder().append("ShareVideos: [").append(what).append("]:").append(shareUri);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);//设置分享行为
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        shareIntent.setType("video/*");    //设置分享视频类型
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);//添加分享内容
        pContext.startActivity(Intent.createChooser(shareIntent, sharingTitle));

        return 0;
    }

    /**
     * 加载 (path)目录所有相关文件
     * @param path
     * @param fileCallback
     */
    public static int listFilesByExtension(String path, FileCallback fileCallback, String... types) {
        // Lists only the direct children of path, without recursion, and calls fileCallback for
        // each whose last dot segment matches one of types, ignoring case. Returns -1 for an empty
        // path, -2 when FileUtil reports it missing, -3 when it is not a directory, -4 when
        // listing fails, otherwise the number of matches. With no types given nothing matches and
        // 0 is returned.
        if (TextUtils.isEmpty(path))
            return -1;
        if (!FileUtil.exists(path)) {
            new StringBuilder().append("件夹路径 异常/不存在：").append(path);
            return -2;
        }
        File file = new File(path);
        if (!file.isDirectory()) {
            new StringBuilder().append("不是文件夹路径：").append(path);
            return -3;
        }
        File[] lfs = file.listFiles();
        if (lfs == null)
            return -4;
        new StringBuilder().append("加载路径[").append(lfs.length).append("]: ").append(path);
        int count = 0;
        for (File lf : lfs) {
            String name = lf.getName();
            if (!matchesExtension(name, types)) {
                continue;
            }
            count++;
            if (fileCallback != null) {
                fileCallback.onFile(lf);
            }
        }
        return count;
    }

    /**
     * 获取 文件类型
     * @param file
     * @return
     */
    public static FileType getFileType(String file) {
        // Classifies by the text after the last dot, ignoring case: "IMG.JPG" gives PIC, "clip.ts"
        // gives MOV, and null, empty or unrecognised names give Nil.
        FileType result = FileType.Nil;
        if (file == null || file.equals("")) return result;

        if (matchesExtension(file, "jpg", "jpeg", "png", "pic")) {
            result = FileType.PIC;
        } else if (matchesExtension(file, "mov", "mp4", "avi", "ts")) {
            result = FileType.MOV;
        } else if (matchesExtension(file, "tmp")) {
            result = FileType.TMP;
        }
        return result;
    }

    /**
     * Nil means a null or empty name or an extension none of the lists in getFileType contains.
     */
    public enum FileType{
        Nil, PIC, MOV, TMP;
    }

    /**
     * 匹配 扩展名
     * @param name
     * @param extens
     * @return
     */
    public static boolean matchesExtension(String name, String... extens) {
        // Compares the last dot segment with each candidate ignoring case and stops at the first
        // match. A name without a dot is its own last segment, so "png" matches "png". A null or
        // empty candidate list returns false.
        String ext = getLastSegment(name);
        if (ext == null || ext.equals("") || extens == null || extens.length == 0) return false;

        boolean match = false;
        for (String ext1 : extens) {
            if (ext.equalsIgnoreCase(ext1)) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * 获取 .后面的字符串
     * @param str
     * @return
     */
    public static String getLastSegment(String str) {
        // Splits on literal dots and takes the last piece, so "a.b.mp4" gives "mp4". String.split
        // drops trailing empty strings, so "file." gives "file", while "..." gives an empty array
        // and null; null or empty input also returns null.
        String[] segmentString = null;
        if (str != null && !str.equals("")) {
            segmentString = str.split("\\.");
        }
        return segmentString != null && segmentString.length > 0 ? segmentString[segmentString.length - 1] : null;
    }

    /**
     * 应用详情设置界面的 Intent
     * @param context Context
     * @return
     */
    public static Intent getAppDetailIntent(Context context) {
        // A null context gets an Intent with no action or data. NEW_TASK lets a non-Activity
        // context such as a service start it; the data is a package: URI for this app.
        Intent localIntent = new Intent();
        if (context == null) return localIntent;
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return localIntent;
    }

    /**
     * 遍历 同类型文件 回调
     */
    public static interface FileCallback {
        /**
         * Called once per matching file, in the order listFiles returned them.
         */
        void onFile(File file);
    }

    /**
     * Window.setNavigationBarColor needs API 21, and the color shows only while the window draws
     * system bar backgrounds.
     */
    public static void setNavigationBarColor2(Activity activity, int color) {
        Window window = activity.getWindow();
        window.setNavigationBarColor(color);
    }

    /**
     * Same conditions as setNavigationBarColor2: API 21 and a window that draws system bar
     * backgrounds.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Sets width and height in pixels, truncating the floats. A view without layout params gets a
     * new FrameLayout.LayoutParams, which is a MarginLayoutParams and so is applied. Existing
     * params that are not MarginLayoutParams stay unchanged, and the view keeps its old size.
     */
    public static void setViewSize(float width, float height, View view) {
        if (view == null)
            return;
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        if (vlp == null) {
            vlp = new FrameLayout.LayoutParams((int) width, (int) height);
            new StringBuilder().append("setFrame()  LayoutParams:null   \nView:").append(view);
        }
        if (vlp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams flp = (ViewGroup.MarginLayoutParams) vlp;
            flp.width = (int) width;
            flp.height = (int) height;
            view.setLayoutParams(vlp);
        } else {
            new StringBuilder().append("setFrame()  LayoutParams:").append(vlp).append("   \nView:").append(view);
        }
    }

    /**
     * 判断是否开启了手势导航（隐藏导航栏）
     * @param context
     * @return
     */
    public static boolean isGestureNavigation(Context context) {
        // A nonzero value under the brand-specific key from getNavigationBarKey means the bar is
        // hidden; a missing key reads as 0 and so as a visible bar.
        return Settings.Global.getInt(context.getContentResolver(), getNavigationBarKey(), 0) != 0;
    }

    /**
     * 检测 机器是否不支持 手势操作（非高通硬件）
     * @return
     */
    public static boolean isGestureNotSupported() {
        // True for any Build.HARDWARE other than "qcom", compared ignoring case.
        StringBuilder builder = new StringBuilder().append("bNotSupGesture 硬件名称: ");
        String hardware = Build.HARDWARE;
        builder.append(hardware);
        return !"qcom".equalsIgnoreCase(hardware);
    }

    /**
     * 设置 View Margins
     * @param left
     * @param top
     * @param width
     * @param height
     * @param view
     */
    public static void setViewFrameWithMargins(float left, float top, float width, float height, View view) {
        // Like setViewSize, but also sets left and top margins and resets right and bottom margins
        // to 0, which positions the view only inside a parent that honours margins.
        if (view == null)
            return;
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        if (vlp == null) {
            vlp = new FrameLayout.LayoutParams((int) width, (int) height);
        }
        if (vlp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams flp = (ViewGroup.MarginLayoutParams) vlp;
            flp.width = (int) width;
            flp.height = (int) height;
            flp.setMargins((int) left, (int) top, 0, 0);
            view.setLayoutParams(vlp);
        }
        else {
            new StringBuilder().append("setFrame()  LayoutParams:").append(vlp).append("   \nView:").append(view);
        }
    }


    /**
     * 时间戳 转 字符串时间
     * @param format
     * @param time
     * @return
     */
    public static String formatTimestamp(String format, long time) {
        // Formats epoch milliseconds in the device's default time zone; a null or empty pattern
        // uses "yyyy-MM-dd HH:mm:ss", so 0 in a UTC zone gives "1970-01-01 00:00:00". An invalid
        // pattern makes SimpleDateFormat throw IllegalArgumentException, returned here as null.
        Date myDate = new Date(time);
        String dateString = null;
        try {
            format = TextUtils.isEmpty(format) ? "yyyy-MM-dd HH:mm:ss" : format;
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
            dateString = formatter.format(myDate);
        } catch (Exception e) {
            new StringBuilder().append("TimeLong2Str: 转换失败,可能'format'参数(").append(format).append(")不对! 正确格式如:yyyy-MM-dd HH:mm:ss");
            return null;
        }
        return dateString;
    }

    public static void setViewFrameLayout(float left, float top, float width, float height, View view) {
        // Replaces the view's layout params with new FrameLayout.LayoutParams every time,
        // discarding gravity or other fields of the old ones; size and left and top margins are
        // truncated to int pixels.
        if (view == null)
            return;
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int) width, (int) height);
        flp.setMargins((int) left, (int) top, 0, 0);
        view.setLayoutParams(flp);
    }

    public static void setViewSizeAbsList(float left, float top, float width, float height, View view) {
        // AbsListView.LayoutParams is the type ListView and GridView expect on their item views;
        // width and height are truncated to int pixels.
        if (view == null)
            return;
        AbsListView.LayoutParams flp = new AbsListView.LayoutParams((int) width, (int) height);
        view.setLayoutParams(flp);
    }

    /**
     * 圆角矩形背景，边框，背景颜色
     * @param bgColor 背景颜色
     * @param strokeWidth 边框宽度
     * @param strokeColor 边框颜色
     * @param cornerRadius 圆角半径
     * @param btn
     */
    public static void setRoundedBackground(int bgColor, int strokeWidth, int strokeColor, float cornerRadius, View btn) {
        // Builds a new GradientDrawable on each call, so views never share one mutable drawable;
        // the single radius applies to all four corners.
        if (btn == null)
            return;
        GradientDrawable buttonBox = new GradientDrawable();
        buttonBox.setColor(bgColor);
        buttonBox.setCornerRadius(cornerRadius);
        buttonBox.setStroke(strokeWidth, strokeColor); //设置边框

        btn.setBackground(buttonBox);
    }

    /**
     * 圆角矩形背景，边框，背景颜色
     * @param bgColor 背景颜色
     * @param strokeWidth 边框宽度
     * @param strokeColor 边框颜色
     * @param cornerRadii 各个角的圆角半径
     * @param btn
     */
    public static void setRoundedBackgroundCorners(int bgColor, int strokeWidth, int strokeColor, float[] cornerRadii, View btn) {
        // cornerRadii must hold at least eight values, an x and y radius per corner in the order
        // top-left, top-right, bottom-right, bottom-left.
        if (btn == null)
            return;
        GradientDrawable buttonBox = new GradientDrawable();
        buttonBox.setColor(bgColor);
        buttonBox.setCornerRadii(cornerRadii);
        buttonBox.setStroke(strokeWidth, strokeColor); //设置边框
        btn.setBackground(buttonBox);
    }

    /**
     * 设置文本颜色
     * @param pContext
     * @param textView
     * @param colorNormal
     * @param colorPress
     */
    public static void setTextColorState(Context pContext, TextView textView, int colorNormal, int colorPress) {
        // A ColorStateList uses the color of the first state set that matches, so order matters:
        // pressed and enabled gives colorPress, enabled gives colorNormal, and the empty set,
        // which matches any state and so covers disabled text, gives colorNormal. Moving the empty
        // set earlier would hide the pressed color.
        if (pContext == null || textView == null) {
            return;
        }
        int[] colors = new int[]{colorPress, colorNormal, colorNormal};
        int[] state_pressed = {android.R.attr.state_pressed, android.R.attr.state_enabled};
        int[] state_enabled = {android.R.attr.state_enabled};
        int[] state_empty = {};
        int[][] states = new int[][]{state_pressed, state_enabled, state_empty};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        textView.setTextColor(colorStateList);
    }

    /**
     * Returns without change when either id is 0; a negative id means no drawable for that state,
     * so a negative bgPress shows nothing while pressed. States are added in the same order as
     * setTextColorState, since StateListDrawable also takes the first match.
     */
    public static void setStateBackground(Context pContext, View view, int bgNormal, int bgPress) {
        if (pContext == null || view == null) {
            return;
        }
        if (bgNormal == 0 || bgPress == 0) {
            return;
        }
        StateListDrawable drawable = new StateListDrawable();

        Drawable normal = bgNormal < 0 ? null : pContext.getResources().getDrawable(bgNormal);
        Drawable press = bgPress < 0 ? null : pContext.getResources().getDrawable(bgPress);
        int[] state_pressed = {android.R.attr.state_pressed, android.R.attr.state_enabled};
        int[] state_enabled = {android.R.attr.state_enabled};
        int[] state_empty = {};
        drawable.addState(state_pressed, press);
        drawable.addState(state_enabled, normal);
        drawable.addState(state_empty, normal);
        view.setBackground(drawable);
    }
}
