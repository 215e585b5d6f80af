/*
 * Exercises ActivityUtils under Robolectric with a real Activity themed with AppTheme. It covers
 * intent builders, theme colors, asset reading and copying, press-twice-to-exit, list context
 * menus, R field lookup by name, a splash screen with a minimum display time, and keyboard
 * visibility worked out from layout height. Robolectric shadows and the idled main looper let the
 * tests read back toasts, dialogs and posted work.
 */
package dav.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.garvovio.referendum.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity() {
        // setup drives the Activity to the resumed state, then AppTheme is applied for the
        // attribute and dialog lookups that follow.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(R.style.AppTheme);
        return a;
    }

    @Test
    public void intents() {
        Intent i = ActivityUtils.openUrlIntent("http://a.b/c");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("http://a.b/c"), i.getData());
        // Only the new-task flag is set, which lets the intent be started from a non-Activity
        // context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
        // A null URL gives null rather than an intent.
        assertNull(ActivityUtils.openUrlIntent(null));
        Intent s = ActivityUtils.shareIntent("text", "title");
        assertEquals(Intent.ACTION_CHOOSER, s.getAction());
        assertEquals("title", s.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the actual SEND intent as its EXTRA_INTENT.
        Intent send = s.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void primaryColors() {
        assertArrayEquals(new int[]{0xFF2E7D32, 0xFF1B5E20, 0xFFFFC107}, ActivityUtils.getPrimaryColors(activity()));
    }

    @Test
    public void assets() throws Exception {
        Activity a = activity();
        File dst = new File(tmp.getRoot(), "d");
        // Empty and missing asset names give null and false, and a failed copy must not leave a
        // destination file behind.
        assertNull(ActivityUtils.readAsset("", a));
        assertNull(ActivityUtils.readAsset("none.txt", a));
        assertFalse(ActivityUtils.copyAsset(a, "", dst));
        assertFalse(ActivityUtils.copyAsset(a, "none.txt", dst));
        assertFalse(dst.exists());

        // Builds a small zip whose "assets/t.txt" entry becomes asset "t.txt" once its path is
        // added to a new AssetManager.
        File apk = tmp.newFile("a.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            z.putNextEntry(new ZipEntry("assets/t.txt"));
            z.write("hello".getBytes());
        }
        final AssetManager am = new AssetManager();
        am.addAssetPath(apk.getPath());
        // Wraps the Activity so that only getAssets is replaced and every other call goes through
        // to it.
        Context c = new ContextWrapper(a) {
            @Override public AssetManager getAssets() { return am; }
        };
        assertEquals("hello", ActivityUtils.readAsset("t.txt", c));
        assertTrue(ActivityUtils.copyAsset(c, "t.txt", dst));
        assertEquals("hello", FileUtils.read(dst));
    }

    @Test
    public void doubleClickToExit() {
        Activity a = activity();
        // The first call only shows the message as a toast; the second call, made within the 60000
        // ms window, finishes the activity.
        ActivityUtils.doubleClickToExit(a, 0, R.string.app_name);
        assertEquals(a.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ActivityUtils.doubleClickToExit(a, 60000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void contextMenu() {
        final List<Object> got = new ArrayList<>();
        ActivityUtils.showContextMenu(activity(), new String[]{"a", "b"}, new ActivityUtils.CMCallBack() {
            @Override public void itemSelected(String text, int position) { got.add(text); got.add(position); }
        });
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = (ListView) shadowOf(d).getView();
        // Clicking position 1 must report "b" with index 1 and close the dialog.
        lv.performItemClick(null, 1, 1);
        assertEquals(List.of("b", 1), got);
        assertFalse(d.isShowing());
        // The drawable overload sets the resource as the dialog view's background, and the test
        // reads back which resource created it; a null callback is accepted.
        ActivityUtils.showContextMenu(activity(), new String[]{"c"}, R.drawable.bg_r, null);
        d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.bg_r, shadowOf(shadowOf(d).getView().getBackground()).getCreatedFromResId());
    }

    @Test
    public void rLookups() {
        assertEquals(R.color.colorAccent, ActivityUtils.getRFieldByName(R.color.class, "colorAccent"));
        // Unknown names give -1 for int fields and an empty array for array fields.
        assertEquals(-1, ActivityUtils.getRFieldByName(R.color.class, "none"));
        assertArrayEquals(R.styleable.ActionBar, ActivityUtils.getRFieldArrayByName(R.styleable.class, "ActionBar"));
        assertArrayEquals(new int[0], ActivityUtils.getRFieldArrayByName(R.styleable.class, "none"));
        assertEquals("a", ActivityUtils.firstNotNull(null, "a", "b"));
        // firstNotNull returns null when every argument is null.
        assertNull(ActivityUtils.firstNotNull(null, null));
    }

    @Test
    public void splashDismissWaitsForMinTime() throws Exception {
        final View[] shown = new View[1];
        ActivityUtils.SplashManager s = new ActivityUtils.SplashManager(activity())
                .setContentView(new View(activity())).setMinTime(200)
                .setOnShowListener(new ActivityUtils.SplashManager.OnShowListener() {
                    @Override public void onShow(View v) { shown[0] = v; }
                });
        s.show();
        // dismiss comes right after show. The view must stay attached until the 200 ms minimum has
        // passed, then be removed once the main looper is idled, polled here up to 100 times at 20
        // ms each.
        s.dismiss();
        idleMainLooper();
        assertNotNull(shown[0].getParent());
        for (int i = 0; i < 100 && shown[0].getParent() != null; i++) {
            Thread.sleep(20);
            idleMainLooper();
        }
        assertNull(shown[0].getParent());
    }

    @Test
    public void keyboardVisibility() {
        View v = new View(activity());
        final List<Boolean> got = new ArrayList<>();
        ActivityUtils.setKeyboardVisibilityListener(v, new ActivityUtils.KeyboardVisibilityListener() {
            @Override public void visibilityChanged(boolean open) { got.add(open); }
        });
        int h = v.getResources().getDisplayMetrics().heightPixels;
        // The heights go from the screen height to 2000 px more, stay there, then return, and
        // exactly true then false must be reported. The repeated height adds no event.
        for (int height : new int[]{h, h + 2000, h + 2000, h}) {
            v.layout(0, 0, 10, height);
            // Each layout is followed by a global-layout event dispatched explicitly, which is
            // where the listener checks the height.
            v.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        assertEquals(List.of(true, false), got);
    }
}
