/*
 * Robolectric tests for ActMain's menu, Wi-Fi pill, connect-tips popup and back key, plus
 * ActSetup's confirmed back. Each test builds its own activities and destroys them when done.
 * Started activities are read in order through UiFind, which is drained before the clicks, so each
 * next() returns the intent that the preceding click produced. The static privacyRequired flag is
 * cleared before every test.
 */
package com.aldeza.lyhfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.tools.lgUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noConsent() {
        ActMain.privacyRequired = false;
    }

    /**
     * Unlike ActCtrlTest's helper, this one does not assert: after 40 tries, about 4 s, it just
     * returns and the caller checks. idle() runs only what is already due, never delayed
     * runnables.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Start, Settings, Help and the e-mail line. */
    @Test
    public void menuOpensScreensAndMail() {
        ActivityController<ActMain> c = Robolectric.buildActivity(ActMain.class).setup();
        ActMain m = c.get();
        // Drained first, so intents fired while the activity was being built do not count as
        // results of the clicks below.
        UiFind.drain();
        m.startView.performClick();
        assertEquals(ActCtrl.class.getName(), UiFind.target(UiFind.next()));
        m.settingsView.performClick();
        assertEquals(ActSetup.class.getName(), UiFind.target(UiFind.next()));
        m.helpView.performClick();
        assertEquals(ActHtml.class.getName(), UiFind.target(UiFind.next()));
        m.emailView.performClick();
        // The e-mail line wraps its SENDTO intent in a chooser; the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = UiFind.next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@mail.example", mail.getDataString());
        c.pause().stop().destroy();

        // without shared storage the menu still opens
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        // The second build is made with the storage state set to unknown.
        c = Robolectric.buildActivity(ActMain.class).setup();
        assertEquals(View.VISIBLE, c.get().startView.getVisibility());
        c.pause().stop().destroy();
    }

    /** The pill follows the SSID; tapping asks for location first, then opens Wi-Fi settings. */
    @Test
    public void wifiPillShowsSsidAndOpensSettings() throws Exception {
        // The SSID is set on the WifiManager before the activity is built, so the pill can show
        // it.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("LYHFPV-1234");
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        ActivityController<ActMain> c = Robolectric.buildActivity(ActMain.class).setup();
        ActMain m = c.get();
        waitUntil(() -> "LYHFPV-1234".equals(m.statusView.getText().toString()));
        assertEquals("LYHFPV-1234", m.statusView.getText().toString());

        UiFind.drain();
        // Without location permission, a tap opens the prompt; Yes requests the permission with
        // code 100, and that request is the only intent started, so next() is null afterwards.
        m.statusView.performClick();
        assertTrue(m.getPromitView().isShowing());
        UiFind.click(m.getPromitView(), m.getString(R.string.tip_YesBtn));
        assertEquals(100, shadowOf(m).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", UiFind.next().getAction());
        assertNull(UiFind.next());

        // Once the permission is granted, the same tap opens Wi-Fi settings with no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        m.statusView.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, UiFind.next().getAction());

        // binding to Wi-Fi again replaces the earlier network request
        ConnectivityManager cm = m.getSystemService(ConnectivityManager.class);
        // Two requests in a row must leave exactly one registered network callback.
        lgUtil.requestNetworkType(m, lgUtil.NetworkType.WiFi);
        lgUtil.requestNetworkType(m, lgUtil.NetworkType.WiFi);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        c.pause().stop().destroy();
    }

    /** Help icon while write-settings is missing; its popup's red line asks for it. */
    @Test
    public void connectTipsAskForWriteSettings() {
        ShadowAppOpsManager ops = shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class));
        // With write_settings errored, refreshHelpIcon shows the help icon.
        ops.setMode("android:write_settings", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<ActMain> c = Robolectric.buildActivity(ActMain.class).setup();
        ActMain m = c.get();
        m.refreshHelpIcon();
        assertEquals(View.VISIBLE, m.helpIcon.getVisibility());
        UiFind.drain();
        m.helpIcon.performClick();
        assertTrue(m.confirmPopup.isShowing());
        FrameLayout content = (FrameLayout) m.confirmPopup.getContentView();
        // The tips text must hold exactly one clickable span, covering the connect_noimg_itp1
        // string.
        TextView tips = UiFind.links(content);
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(m.getString(R.string.connect_noimg_itp1),
                text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Clicking the span asks for write-settings access.
        spans[0].onClick(tips);
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = UiFind.next();
        assertNotNull(ask);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals(0, ask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK); // its result comes back to this task
        // Allowing the op and refreshing hides the icon and closes the popup.
        ops.setMode("android:write_settings", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        m.refreshHelpIcon();
        assertEquals(View.GONE, m.helpIcon.getVisibility());
        assertFalse(m.confirmPopup.isShowing());
        c.pause().stop().destroy();
    }

    /** Back exits; with exitPending a second back within 2 s is needed. */
    @Test
    public void backExits() {
        ActivityController<ActMain> c = Robolectric.buildActivity(ActMain.class).setup();
        // With no pending flag, one back finishes ActMain.
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();

        ActivityController<ActSetup> s = Robolectric.buildActivity(ActSetup.class).setup();
        // With exitPending set, the first back does not finish ActSetup; the second back, which
        // follows immediately, does.
        s.get().exitPending = true;
        s.get().onBackPressed();
        assertFalse(s.get().isFinishing());
        s.get().onBackPressed();
        assertTrue(s.get().isFinishing());
    }
}
