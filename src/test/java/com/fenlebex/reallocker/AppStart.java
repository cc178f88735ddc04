/*
 * The test method drives everything: it finds the launcher activity, hands each queued intent to
 * start or startService, and keeps the last activity built as the one whose window is printed and
 * drawn. Robolectric records startActivity and startService calls instead of running them, so the
 * settle loop drains those queues and builds each component itself, which is how chains of screens
 * and services come up. The loop runs for a fixed wall-clock time, not until things are idle, so
 * work that finishes after five seconds does not show in the output.
 */
package com.fenlebex.reallocker;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import com.fenlebex.reallocker.host.HostDownloadManager;
import com.fenlebex.reallocker.host.HostGeocoder;
import com.fenlebex.reallocker.host.HostLoop;
import com.fenlebex.reallocker.host.HostNetwork;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: does what a phone's launcher and activity manager do. It resolves the
 * manifest's MAIN/LAUNCHER activity, starts it with the launcher's intent, starts each activity
 * and service the app asks for in turn, lets the main looper run, then prints the texts on the screen and
 * writes target/screen.png. The device's part: mounted storage, the download manager and the
 * geocoder (host/). Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostDownloadManager.class, HostGeocoder.class})
public class AppStart {

    @Test
    public void launch() throws Exception {
        // Storage reads as mounted, so code that checks the external storage state takes its
        // normal path.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        HostNetwork.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Uses the first match; an app without a launcher activity fails here with an index error.
        ResolveInfo info = found.get(0);
        // The explicit component lets start load the class by name, and NEW_TASK matches how a
        // launcher starts an app.
        launcher.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity shown = start(launcher);
        // Each pass of this five-second window builds every activity and service queued since the
        // last pass, then lets pending work run, so chains of starts come up in order.
        long settle = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < settle) {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
                if (next.getComponent() != null) shown = start(next);
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
                if (next.getComponent() != null) startService(next);
            HostLoop.until(() -> true);
            Thread.sleep(50);
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(root);
        // At least 1x1, since createBitmap rejects a zero width or height when the window was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // Creates target if needed so the file can be opened.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, so its views exist
        // when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Created, then given one start command with flags 0 and start id 1.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // Registers the service's binder, so a later bindService to this component connects to
        // this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                intent.getComponent(), service.onBind(intent));
    }

    private static void printTexts(View view) {
        // An invisible or gone view skips its whole subtree; texts print depth-first in child
        // order, and empty texts are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
