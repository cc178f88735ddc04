/*
 * Robolectric tests that run the app's theme download, in-app purchase and location paths end to
 * end in the host process. A cloud function call for a theme answers with an encrypted access
 * token; the decrypted token feeds enqueueThemeDownload, and the downloaded file goes through
 * decryptThemeFile and loadThemeFromFile into ThemeData. Purchases recorded through StoreStandIn
 * decide whether the paid endpoint answers. Callbacks arrive asynchronously, so each step waits
 * with HostLoop.until, and StoreStandIn and ThemeServer are reset after every test.
 */
package com.fenlebex.reallocker;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.android.vending.billing.StoreStandIn;
import com.fenlebex.reallocker.billing.BillingListener;
import com.fenlebex.reallocker.billing.IabResult;
import com.fenlebex.reallocker.billing.InAppPurchaseHelper;
import com.fenlebex.reallocker.billing.Inventory;
import com.fenlebex.reallocker.billing.InventoryListener;
import com.fenlebex.reallocker.billing.Purchase;
import com.fenlebex.reallocker.billing.SetupFinishedListener;
import com.fenlebex.reallocker.host.HostDownloadManager;
import com.fenlebex.reallocker.host.HostGeocoder;
import com.fenlebex.reallocker.host.HostLoop;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import example.themes.ThemeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two shadows take the place of the platform DownloadManager and Geocoder for every test in
 * the class, which is what the dm.query and getUriForDownloadedFile calls and the address lookup
 * talk to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostDownloadManager.class, HostGeocoder.class })
public class OutsideServicesTest {

    // JUnit makes a new instance per test, so this initializer picks up each test's application.
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceHasStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void forget() {
        // Reset after each test so a purchase recorded in one test is not seen by the next.
        StoreStandIn.reset();
        ThemeServer.reset();
    }

    /** Calls a cloud function the way DownloadMangeService.initParse does; answers [result, exception]. */
    private Object[] call(String name, String themeID, String fileNo, String purchaseToken) throws Exception {
        // Every value, the constant isTablet 0 included, is encrypted with encryptEcb before
        // sending; purchaseToken is added only when given, which is what requestFile2 needs.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("themeID", AesCipherHelper.encryptEcb(themeID));
        params.put("fileNo", AesCipherHelper.encryptEcb(fileNo));
        params.put("isTablet", AesCipherHelper.encryptEcb("0"));
        if (purchaseToken != null)
            params.put("purchaseToken", AesCipherHelper.encryptEcb(purchaseToken));
        // Slot 2 is set last in the callback and shows that done ran, since result and exception
        // can both be null.
        final Object[] answer = new Object[3];
        ParseCloud.callFunctionInBackground(name, params, new FunctionCallback<ArrayList<String>>() {
            @Override
            public void done(ArrayList<String> result, ParseException e) {
                answer[0] = result;
                answer[1] = e;
                answer[2] = Boolean.TRUE;
            }
        });
        // Fails here if HostLoop.until gives up before the callback arrives.
        assertTrue(HostLoop.until(() -> answer[2] != null));
        return answer;
    }

    @Test
    public void freeThemeFileIsAnsweredDownloadedAndDecryptedByTheApp() throws Exception {
        // The result is read as: item 0 the encrypted access token, item 1 the theme id, item 2
        // the file size in bytes.
        Object[] answer = call("requestFreeFile2", "1", "0", null);
        assertNull(answer[1]);
        ArrayList<?> result = (ArrayList<?>) answer[0];
        assertEquals("1", result.get(1));
        String token = AesCipherHelper.decryptEcb((String) result.get(0));

        // The decrypted token, not the encrypted one, goes into the download request for theme 1,
        // file 0.
        long id = VLockUtils.enqueueThemeDownload(app, 1, 0, token, null);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(HostLoop.until(() -> dm.getUriForDownloadedFile(id) != null));
        assertEquals("theme01.json", dm.getUriForDownloadedFile(id).getLastPathSegment());
        assertEquals(Integer.parseInt((String) result.get(2)),
                new java.io.File(dm.getUriForDownloadedFile(id).getPath()).length());

        // The download lands encrypted; decryptThemeFile must succeed before loadThemeFromFile can
        // parse it.
        assertTrue(VLockUtils.decryptThemeFile(app, "theme01.json"));
        ThemeData theme = VLockUtils.loadThemeFromFile("theme01.json", app);
        assertEquals("Morning Lake", theme.name);
        assertEquals(4, theme.files.size());
        assertEquals("theme01_normal.mp4", theme.files.get(0).fileName);
    }

    @Test
    public void paidThemeIsRefusedWithoutItsPurchase() throws Exception {
        // Theme 2 is paid: the free endpoint refuses it, and the paid one refuses a token that no
        // recorded purchase matches.
        assertNotNull(call("requestFreeFile2", "2", "0", null)[1]);
        assertNotNull(call("requestFile2", "2", "0", "made-up-token")[1]);

        // an access token the server never issued gets the file endpoint's 403
        long id = VLockUtils.enqueueThemeDownload(app, 2, 0, "made-up-token", null);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Polls the download row until it has failed with reason 403; moveToFirst must come before
        // reading columns.
        assertTrue(HostLoop.until(() -> {
            android.database.Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
            c.moveToFirst();
            return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED
                    && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)) == 403;
        }));

        // Records a purchase of reallocker.theme02 whose payload is the encrypted product name;
        // the returned token is what requestFile2 then accepts.
        String purchaseToken = StoreStandIn.recordPurchase(app.getPackageName(), "reallocker.theme02",
                AesCipherHelper.encryptText("reallocker.theme02"));
        Object[] bought = call("requestFile2", "2", "0", purchaseToken);
        assertNull(bought[1]);
        assertEquals("2", ((ArrayList<?>) bought[0]).get(1));
    }

    @Test
    public void storeAnswersUnpaid() throws Exception {
        final InAppPurchaseHelper helper = new InAppPurchaseHelper(app, AesCipherHelper.decryptText(""));
        final Object[] got = new Object[4];
        helper.startSetup(new SetupFinishedListener() {
            @Override
            public void onResult(IabResult result) {
                got[0] = result;
                // The inventory query is made inside the setup callback, so setup has finished
                // first; the empty SKU is expected to get no details.
                helper.queryInventoryAsync(true, Arrays.asList("reallocker.theme02", ""), new InventoryListener() {
                    @Override
                    public void onInventoryLoaded(IabResult result, Inventory inventory) {
                        got[1] = inventory;
                    }
                });
            }
        });
        assertTrue(HostLoop.until(() -> got[1] != null));
        assertTrue(((IabResult) got[0]).isSuccess());
        Inventory inventory = (Inventory) got[1];
        assertEquals("$0.99", inventory.getSkuDetails("reallocker.theme02").getPrice());
        assertNull(inventory.getSkuDetails(""));
        assertNull(inventory.getPurchase("reallocker.theme02"));

        // A plain Activity that was built but never started hosts the flow; 10001 is the request
        // code.
        helper.launchPurchaseFlow(Robolectric.buildActivity(android.app.Activity.class).get(), "reallocker.theme02", 10001, new BillingListener() {
            @Override
            public void onPurchaseFinished(IabResult result, Purchase purchase) {
                got[2] = result;
                got[3] = purchase;
            }
        }, AesCipherHelper.encryptText("reallocker.theme02"));
        assertTrue(HostLoop.until(() -> got[2] != null));
        // With no purchase completed, the listener is expected to get a failure with response
        // -1005 and no Purchase.
        assertTrue(((IabResult) got[2]).isFailure());
        assertEquals(-1005, ((IabResult) got[2]).getResponse());
        assertNull(got[3]);
    }

    @Test
    public void locationFixReachesTheAddressLine() throws Exception {
        // Both permissions are granted, and the fix is handed to the LocationManager shadow before
        // the activity starts, so the fix is already there when the activity asks for location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6586);
        fix.setLongitude(139.7454);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Address address = new Address(Locale.getDefault());
        address.setFeatureName("Tower Park");
        address.setLocality("Minato");
        address.setLatitude(35.6586);
        address.setLongitude(139.7454);
        // The address added here is what the geocoder answers with; feature name and locality are
        // expected joined by a comma with no space.
        HostGeocoder.addressBook.add(address);

        // Built with no intent; the location text lives in the pager's list fragment, which may
        // not exist until pages are made, hence the null check in the wait.
        final LockScreenAppActivity lock = Robolectric.buildActivity(LockScreenAppActivity.class).setup().get();
        assertTrue(HostLoop.until(() -> lock.pagerAdapter.listFragment != null
                && "Tower Park,Minato".equals(String.valueOf(lock.pagerAdapter.listFragment.locationText.getText()))));
        assertEquals(35.6586, lock.lastLocation.getLatitude(), 1e-6);
    }
}
