/*
 * Robolectric tests for the first screen: the agreement dialog shown on first start, the product
 * check boxes, and the checks made on login against the Wi-Fi name and the location state. The
 * Wi-Fi name is faked through the WifiManager shadow before each login. Screens that were started
 * are read from the shadow's queue of started intents, skipping the entries that have no
 * component. assertExits replaces the SecurityManager so that the app's call to System.exit
 * becomes an exception the test can inspect.
 */
package com.melbelio.FindCam.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.qiaozhi2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Runs action and checks that it ends the app with System.exit(0), without ending the JVM. */
    static void assertExits(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // checkPermission does nothing, so every other check passes, including putting the old
        // manager back in finally. Only exit throws, with the status in the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, which the catch below does not take, so a run that
            // never exits fails the test.
            fail("the app did not exit");
        } catch (SecurityException e) {
            // An exit with any status other than 0 fails here.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    static void setSsid(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The modified info is set back on the manager, so the screen's next getConnectionInfo
        // call returns this SSID.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Starts the app's first screen, chooses a product and logs in; returns the screen it starts. */
    static Intent login(boolean w800, String ssid) {
        setSsid(ssid);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without this click the 30W box stays chosen, which opens MainActivity0.
        if (w800) {
            login.findViewById(R.id.chkProd2).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        return nextScreen(login);
    }

    /** The next screen the activity started, past the system's permission requests. */
    static Intent nextScreen(Activity a) {
        Intent started = shadowOf(a).getNextStartedActivity();
        // Entries with no component are skipped, as the permission requests leave them. The method
        // returns null once the queue is empty, so a permission request followed by MainActivity
        // yields the MainActivity intent.
        while (started != null && started.getComponent() == null) {
            started = shadowOf(a).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void firstStartAgreementLinksConsentAndCancel() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        final TextView content = (TextView) agreement.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // Exactly two links are expected, the user agreement first and then the privacy policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] names = {"《用户协议》", "《隐私政策》"};
        String[] titles = {"晨曦APP用户服务协议", "隐私政策"};
        int[] raws = {R.raw.user_service, R.raw.yszc_detail};
        for (int i = 0; i < 2; i++) {
            assertEquals(names[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(content);
            Intent open = nextScreen(login);
            // The type extra is 1 for the agreement and 2 for the privacy policy. PrivateActivity
            // picks its title and raw text from it.
            assertEquals(i + 1, open.getIntExtra("type", 0));
            PrivateActivity page = Robolectric.buildActivity(PrivateActivity.class, open).setup().get();
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(PrivateActivity.readStream(page.getResources().openRawResource(raws[i])),
                    ((TextView) page.findViewById(R.id.tv_detail)).getText().toString());
            page.findViewById(R.id.btn_ok).performClick();
            assertTrue(page.isFinishing());
        }

        // Cancelling the agreement must end the app with status 0.
        assertExits(new Runnable() {
            @Override
            public void run() {
                agreement.findViewById(R.id.btn_cancle).performClick();
            }
        });
        agreement.findViewById(R.id.btn_ok).performClick();
        assertFalse(agreement.isShowing());

        // Consent given above must stop a second start from showing the dialog again, so the count
        // of shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void loginOpensTheChosenProductsHome() {
        assertEquals(MainActivity0.class.getName(), login(false, "").getComponent().getClassName());
        // Each login also sets devTypeDefault: the 30W product gives devType30W, and chkProd2 with
        // a matching name gives devType800W.
        assertEquals(UfcApp.devType30W, UfcApp.devTypeDefault);
        assertEquals(MainActivity.class.getName(), login(true, "WiFi_A1b2").getComponent().getClassName());
        assertEquals(UfcApp.devType800W, UfcApp.devTypeDefault);
    }

    @Test
    public void productChoiceLocationAndWifiNameRules() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckBox w30 = (CheckBox) login.findViewById(R.id.chkProd1);
        CheckBox w800 = (CheckBox) login.findViewById(R.id.chkProd2);
        // The two boxes exclude each other, and clicking the checked one again leaves neither
        // checked, which makes login show the product prompt instead.
        w800.performClick();
        assertFalse(w30.isChecked());
        w30.performClick();
        assertFalse(w800.isChecked());
        w30.performClick();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请选择一个产品。", ShadowToast.getTextOfLatestToast());

        w800.performClick();
        // Only the names in this table are checked, each paired with the expected toast.
        // WiFi_A1b2, used elsewhere, is accepted. The first four names get the connect-first
        // toast, and the upper-case WIFI_ name gets the wrong-type toast.
        String[][] rules = {
                {"WiFi_XYZ", "请先连接设备。"},
                {"WiFi_XY1", "请先连接设备。"},
                {"WiFi_", "请先连接设备。"},
                {"<unknown ssid>", "请先连接设备。"},
                {"WIFI_AB12", "设备已经连接，但发现连接的设备不是所选类型。"},
        };
        for (String[] rule : rules) {
            setSsid(rule[0]);
            // The toast is cleared for each case, so a toast left from the case before cannot
            // satisfy the assertion, and the SSID is used as the failure message.
            ShadowToast.reset();
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(rule[0], rule[1], ShadowToast.getTextOfLatestToast());
        }
        assertNull(nextScreen(login));

        LocationManager location = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off and an accepted name, login stops at the location toast and
        // starts nothing.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        setSsid("WiFi_A1b2");
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("该APP需要获取专用设备的热点，打开手机的定位才能获取。", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(login));

        // Opened with location off, the screen still asks for the permission that reads the Wi-Fi name once location is on.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(again).getLastRequestedPermission().requestedPermissions);
    }
}
