package jp.selleza.himawari;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/**
 * The host's part of starting Himawari, as Android does it, with Robolectric as the host. Not a test: the
 * README's test command leaves it out. It launches the activity the manifest names MAIN/LAUNCHER (or, given an
 * EPUB file, sends the VIEW intent another app would send), answers the storage permission request as a user's
 * "Allow" would, runs the main looper, follows each activity the app starts, prints each screen it reaches and
 * saves and prints the last one. Images given to MediaStore's getBitmap are decoded from their files, as on a device.
 *
 * mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dhimawari.storage=DIR [-Dhimawari.epub=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.ShadowMedia.class)
public class AppHost {

    /** MediaStore.Images.Media.getBitmap as Android has it: opens the URI and decodes the stream. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream input = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(input);
            }
        }
    }

    @Test
    public void start() throws Exception {
        File storage = new File(System.getProperty("himawari.storage", System.getProperty("java.io.tmpdir") + "/himawari-sdcard")).getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Application app = RuntimeEnvironment.getApplication();

        Intent intent;
        String epub = System.getProperty("himawari.epub", "");
        if (epub.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(epub).getAbsoluteFile()), "application/epub+zip");
        }
        Activity act = launch(app, intent);
        for (int step = 0; step < 100 && act != null; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);  // lets the app's background tasks run
            answerPermission(app, act);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && app.getPackageManager().resolveActivity(next, 0) != null) {
                act = launch(app, next);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (act != null) {
            File png = new File(storage, "screen.png");
            View root = act.getWindow().getDecorView().getRootView();
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("last screen saved: " + png);
            print(act);
        }
    }

    /** Starts the activity that the package manager resolves for the intent, and prints its screen. */
    private static Activity launch(Application app, Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("no activity for " + intent);
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity act = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(act);
        return act;
    }

    private static ShadowActivity.PermissionsRequest answered;

    /** Answers a pending storage permission request as the user's "Allow". */
    private static void answerPermission(Application app, Activity act) {
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        String[] perms = request.requestedPermissions;
        int code = request.requestCode;
        shadowOf(app).grantPermissions(perms);
        int[] results = new int[perms.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("permission " + String.join(",", perms) + ": allowed");
        act.onRequestPermissionsResult(code, perms, results);
        print(act);
    }

    static void print(Activity act) {
        StringBuilder sb = new StringBuilder("== " + act.getClass().getSimpleName() + "\n");
        texts(act.getWindow().getDecorView(), sb, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), sb, "    ");
        }
        System.out.print(sb);
    }

    private static void texts(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(indent).append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            boolean list = v instanceof AbsListView;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (list) {
                    sb.append(indent).append("row ").append(i).append(":\n");
                }
                texts(((ViewGroup) v).getChildAt(i), sb, list ? indent + "  " : indent);
            }
        }
    }
}
