/*
 * Drives the app's React native modules the way JS would, through callJs after the launcher
 * activity has started and a React context exists. It covers number formatting, call intents with
 * and without a SIM slot, and navigation-bar and secure-window flags on the current activity. It
 * also covers nine-tile splitting and copying of images, and a download from a local HTTP server
 * that breaks off once. Small helpers write blank PNGs of a given size into the cache and read
 * back an image's dimensions.
 */
package com.selvevik.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.selvevik.AppTestBase;
import com.selvevik.MainActivity;
import com.selvevik.call.CallModule;
import com.selvevik.imageProcess.ImageProcessModule;
import com.selvevik.navController.NavModule;
import com.selvevik.security.SecurityModule;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class NativeModulesTest extends AppTestBase {

    /**
     * Launching the launcher intent starts JS, after which reactContext() hands out native
     * modules.
     */
    private MainActivity startJs() {
        return AppTestBase.<MainActivity>launch(launcherIntent()).get();
    }

    @Test
    public void callModuleFormatsNumbersAndPlacesCalls() {
        startJs();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        CallModule calls = reactContext().getNativeModule(CallModule.class);
        // With the country set, an international number is formatted in national style; a bare
        // ten-digit number comes back unchanged.
        assertEquals("(650) 253-0000", callJs(calls, "formatPhoneNumber", "+1 650-253-0000"));
        assertEquals("6502530000", callJs(calls, "formatPhoneNumber", "6502530000"));
        assertEquals("us", callJs(calls, "getNetworkCountryIso"));

        shadowOf(app).clearNextStartedActivities();
        // Spaces are stripped before the number goes into the tel: URI, so " 555 123 " becomes
        // tel:555123.
        callJs(calls, "makeCall", " 555 123 ");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555123", call.getDataString());
    }

    @Test
    public void callWithSlotPicksTheSlotsAccountAndNeedsPhoneState() {
        startJs();
        shadowOf(app).clearNextStartedActivities();
        CallModule calls = reactContext().getNativeModule(CallModule.class);
        // Without READ_PHONE_STATE no call activity is started.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        callJs(calls, "makeCallWithSlot", "5550123", 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        // Two enabled call-provider accounts stand for two SIMs; slot 1 must pick the second
        // handle.
        PhoneAccountHandle[] sims = new PhoneAccountHandle[2];
        for (int i = 0; i < sims.length; i++) {
            sims[i] = new PhoneAccountHandle(new ComponentName("com.android.phone", "Sim"), "sim" + i);
            telecom.registerPhoneAccount(PhoneAccount.builder(sims[i], "SIM " + i)
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        }
        callJs(calls, "makeCallWithSlot", " 555 0123", 1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("tel:5550123", call.getDataString());
        // The slot index goes out under two extra names, next to the chosen account handle.
        assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
        assertEquals(1, call.getIntExtra("slotIdx", -1));
        assertEquals(sims[1], call.getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE"));
    }

    @Test
    public void navAndSecurityModulesActOnTheCurrentActivity() {
        // The controller is kept so the activity can be paused later.
        ActivityController<MainActivity> screen = launch(launcherIntent());
        MainActivity activity = screen.get();
        View decor = activity.getWindow().getDecorView();
        callJs(reactContext().getNativeModule(NavModule.class), "hideNavBar");
        // idle lets work queued on the main looper apply before the flags are read.
        idle();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility());
        callJs(reactContext().getNativeModule(NavModule.class), "showNavBar");
        idle();
        // Showing the bar clears only the two hide-navigation flags and keeps immersive sticky and
        // layout fullscreen.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());

        SecurityModule security = reactContext().getNativeModule(SecurityModule.class);
        // Each toggle returns "success" and sets or clears FLAG_SECURE on the window.
        assertEquals("success", callJs(security, "toggleScreenSecurityMode", true));
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals("success", callJs(security, "toggleScreenSecurityMode", false));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        // After pause, the toggle's result is an AssertionError instead of "success".
        screen.pause();
        assertTrue(callJs(security, "toggleScreenSecurityMode", true) instanceof AssertionError);
    }

    /**
     * Creates the folder under the cache and writes a blank ARGB_8888 PNG of the given size;
     * downloadImage builds its output name from that folder.
     */
    private File png(String folder, String name, int width, int height) throws Exception {
        File file = new File(new File(app.getCacheDir(), folder), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int[] size(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixels are loaded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    @Test
    public void processImageWritesTheNineTilesOfAReceivedImage() throws Exception {
        startJs();
        ImageProcessModule images = reactContext().getNativeModule(ImageProcessModule.class);
        String[] tiles = ((String) callJs(images, "processImage", png("in", "photo.png", 500, 400).getPath(), "receive")).split(",");
        // Expected width and height of each tile, in the same order as names: row, then column, 11
        // to 33.
        int[][] sizes = {{200, 200}, {2, 200}, {300, 200}, {250, 2}, {2, 2}, {250, 2}, {250, 200}, {2, 200}, {250, 200}};
        String[] names = {"11", "12", "13", "21", "22", "23", "31", "32", "33"};
        assertEquals(9, tiles.length);
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(tiles[i], tiles[i].endsWith("/photo" + names[i] + ".png"));
            int[] size = size(tiles[i].substring("file://".length()));
            assertEquals(names[i], sizes[i][0], size[0]);
            assertEquals(names[i], sizes[i][1], size[1]);
        }
        // A file name without a dot yields an empty result.
        assertEquals("", callJs(images, "processImage", png("in", "nodot", 10, 10).getPath(), "receive"));
    }

    @Test
    public void downloadImageCopiesIntoTheMessengerFolderOnly() throws Exception {
        startJs();
        ImageProcessModule images = reactContext().getNativeModule(ImageProcessModule.class);
        // The saved name joins the prefix, the source's parent folder and the file name with a
        // dash: "x" + "abc" + "-pic.png".
        String saved = (String) callJs(images, "downloadImage", png("abc", "pic.png", 30, 20).getPath(), "x");
        File folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "messenger");
        assertEquals(new File(folder, "xabc-pic.png").getAbsolutePath(), saved);
        assertEquals(30, size(saved)[0]);
        // A prefix that climbs out of the folder with ../ gives an empty result instead of a path.
        assertEquals("", callJs(images, "downloadImage", png("abc", "pic.png", 30, 20).getPath(), "../../"));
    }

    @Test
    public void anInterruptedVideoDownloadIsFetchedAgain() throws Exception {
        startJs();
        byte[] video = new byte[4096];
        // Port 0 picks a free port; the backlog of 2 matches the two connections served.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // The first connection gets 1000 of the 4096 body bytes and closes; the second
                // gets all of them plus the closing zero chunk.
                for (int sent : new int[]{1000, video.length}) {
                    try (Socket client = server.accept()) {
                        // The request is read before answering.
                        client.getInputStream().read(new byte[4096]);
                        // One chunk of 0x1000 bytes: the first answer breaks off within it.
                        client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes());
                        client.getOutputStream().write(video, 0, sent);
                        if (sent == video.length) client.getOutputStream().write("\r\n0\r\n\r\n".getBytes());
                    } catch (IOException e) {
                        // Any socket error, such as the server socket closing at the end of the
                        // test, ends the thread.
                        return;
                    }
                }
            }).start();
            String url = "http://localhost:" + server.getLocalPort() + "/v/clip.mp4";
            ImageProcessModule images = reactContext().getNativeModule(ImageProcessModule.class);
            // The broken-off first download yields an empty string; the second call must return a
            // path to a file of the full 4096 bytes.
            assertEquals("", callJs(images, "downloadImage", url, ""));
            assertEquals(video.length, new File((String) callJs(images, "downloadImage", url, "")).length());
        }
    }
}
