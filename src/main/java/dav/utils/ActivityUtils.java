/*
 * Static Android helpers for building view and share intents, controlling the soft keyboard,
 * showing list dialogs, copying and reading assets, exiting on a double back press, looking up
 * resources by reflection and showing a splash overlay window. The helpers are independent calls,
 * and the only static state is lastBackTime, which doubleClickToExit reads and writes. Several
 * helpers read hidden or generated fields through ReflectUtils and swallow exceptions, returning
 * null, -1 or an empty array instead. SplashManager needs a content view set before show(); after
 * that, dismiss() and a timer of minTime together decide when the overlay window is removed.
 */
package dav.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class ActivityUtils {
    /**
     * Time of the last back press that did not exit, in epoch milliseconds; 0 means none, and
     * being static it is shared by every activity in the process.
     */
    private static long lastBackTime;

    public static Intent openUrlIntent(String url) {
        // The NEW_TASK flag lets the intent be started from a context that is not an activity.
        return url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void toggleInputMethod(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideInputMethod(Context context) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            ReflectUtils ru = new ReflectUtils(inputMethodManager, InputMethodManager.class);
            // Reads the manager's private mServedView field to find the view now connected to the
            // input method, because hideSoftInputFromWindow needs that view's window token; any
            // failure, including a null view, is swallowed and the call does nothing.
            View v = ru.get(View.class, "mServedView");
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public static void showInputMethod(View v) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
        }
    }

    public static void showContextMenu(Context context, final String[] options, final CMCallBack callBack) {
        // Passes -1 as the background so the list keeps its default one.
        showContextMenu(context, options, -1, callBack);
    }

    /**
     * An existing destination is left untouched and counts as success. False only for bad
     * arguments or a failed open or copy, which leaves no destination behind.
     */
    public static boolean copyAsset(Context context, String name, File destination) {
        // Missing arguments fail at once, before any file is touched.
        if (TextUtils.isEmpty(name) || context == null || destination == null) return false;
        if (!destination.exists()) {
            AssetManager am = context.getAssets();
            InputStream is = null;
            OutputStream os = null;
            try {
                is = am.open(name);
                destination.createNewFile();
                os = new FileOutputStream(destination);
                IOUtils.copy(is, os);
            } catch (Exception e) {
                // Removes a partially written file, so that a later call does not find it existing
                // and skip the copy as if it had succeeded.
                destination.delete();
                return false;
            } finally {
                // closeQuietly accepts null, which covers the case where open failed before a
                // stream was assigned.
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
            }
        }
        return true;
    }

    /**
     * Receives the chosen option's text and its index in the options array.
     */
    public interface CMCallBack {
        void itemSelected(String itemText, int position);
    }

    public static void showContextMenu(@NonNull Context context, final String[] options, @DrawableRes int background,
                                       final CMCallBack callBack) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView list = new ListView(context);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, options);
        list.setAdapter(adapter);
        // -1, as the overload without a background passes, keeps the list's own.
        if (background != -1) list.setBackgroundResource(background);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter holds the options array in order, so position indexes it directly;
                // the dialog closes after each selection, and callBack must be non-null.
                callBack.itemSelected(options[position], position);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setView(list);
        dialog.show();
    }

    /**
     * Estimates keyboard visibility on each layout by comparing the root view's height with the
     * visible window frame, and calls the listener only when the estimate flips; alreadyOpen
     * starts false, so the first call happens when the keyboard is first seen open.
     */
    public static <T extends KeyboardVisibilityListener> void setKeyboardVisibilityListener(final View parentView, final T listener) {
        ViewTreeObserver viewTreeObserver = parentView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // Threshold is 148 dp on API 21 and above, otherwise 100 dp.
            private final int estimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= 21 ? 48 : 0);
            private final Rect rect = new Rect();
            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                // Converted to pixels on every layout; at a density of 2.0, 148 dp becomes 296 px.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, estimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // The height hidden from the window; for a 1920 px root and a visible frame of
                // 1100 px the difference is 820 px, at or above 296, so the keyboard counts as
                // shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                listener.visibilityChanged(isShown);
            }
        });
    }

    public interface KeyboardVisibilityListener {
        void visibilityChanged(boolean isOpen);
    }

    public static Intent shareIntent(String data, String title) {
        // Wraps a plain-text SEND intent in a chooser whose heading is title.
        return Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, data), title);
    }

    public static void doubleClickToExit(Activity activity, long delay) {
        // -1 means no toast on the first press.
        doubleClickToExit(activity, delay, -1);
    }

    /**
     * A second press within delay milliseconds finishes the activity. Any other press shows the
     * optional toast and restarts the window. Finishing resets lastBackTime, so the next activity
     * needs two presses too.
     */
    public static void doubleClickToExit(Activity activity, long delay, @StringRes int message) {
        long backTime = System.currentTimeMillis();
        // With lastBackTime at 0 the difference is the whole epoch time, larger than any practical
        // delay, so the first press never exits; presses at t and t+1500 with delay 2000 do exit.
        if (backTime - lastBackTime < delay) {
            lastBackTime = 0;
            activity.finish();
        } else {
            // -1 means no message to show
            if (message != -1)
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            lastBackTime = backTime;
        }
    }

    public static void log(Throwable e) {
        // Logs under tag "Gesoo" the class and line of the top stack frame, followed by the
        // message.
        Log.e("Gesoo", e.getStackTrace()[0].getClassName() + ":" +
                e.getStackTrace()[0].getLineNumber() + " " +
                e.getLocalizedMessage());
    }

    public static void ye(Object o) {
        Log.e("ye", String.valueOf(o));
    }

    /**
     * Loads the app's generated R$color class with the activity's class loader and resolves
     * colorPrimary, colorPrimaryDark and colorAccent in that order; returns null if the class or
     * any field is missing.
     */
    public static int[] getPrimaryColors(Activity context) {
        int[] colors = null;
        try {
            Class rColor = Class.forName(context.getPackageName() + ".R$color", true, context.getClassLoader());
            int colorPrimary = rColor.getDeclaredField("colorPrimary").getInt(null);
            int colorPrimaryDark = rColor.getDeclaredField("colorPrimaryDark").getInt(null);
            int colorAccent = rColor.getDeclaredField("colorAccent").getInt(null);
            Resources resources = context.getResources();
            colors = new int[]{resources.getColor(colorPrimary), resources.getColor(colorPrimaryDark), resources.getColor(colorAccent)};
        } catch (Exception e) {
        }
        return colors;
    }

    /**
     * Returns the whole asset as a string via IOUtils.toString, which uses the platform default
     * charset; null for bad arguments or any read failure.
     */
    public static String readAsset(String fileName, Context context) {
        if (TextUtils.isEmpty(fileName) || context == null) return null;
        AssetManager am = context.getAssets();
        InputStream is = null;
        String read = null;
        try {
            is = am.open(fileName);
            read = IOUtils.toString(is);
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(is);
        }
        return read;
    }

    /**
     * Shows a content view in its own full-screen window. Set the content first, since show() adds
     * contentView to the window manager. Removal waits for both a dismiss() request and the end of
     * minTime: canDismiss marks the timeout, dismiss marks an early request.
     */
    public static class SplashManager {
        protected View contentView;
        private final WindowManager windowManager;
        private final Activity activity;
        /**
         * Set when dismiss() arrives before the timeout, so that onTimeOut can finish the removal.
         */
        protected boolean dismiss;
        /**
         * Becomes true when the timer started by show() fires; each show() resets it to false.
         */
        private boolean canDismiss;
        /**
         * Delay handed to the timer started by show(); 0 unless setMinTime is called.
         */
        private long minTime;
        private OnShowListener onShowListener;

        public SplashManager(Activity activity) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            this.activity = activity;
            minTime = 0;
        }

        public SplashManager setContentDrawable(@DrawableRes int drawableId) {
            return setContentDrawable(activity.getResources().getDrawable(drawableId));
        }

        public SplashManager setContentDrawable(Drawable d) {
            ImageView iv = new ImageView(activity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageDrawable(d);
            return setContentView(iv);
        }

        /**
         * Wraps the view in a FrameLayout. Both layers match their parent.
         */
        private View getView(View v, Activity context){
            FrameLayout r = new FrameLayout(context);
            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            r.setLayoutParams(rlp);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            r.addView(v, lp);

            return r;
        }

        public SplashManager setContentView(View v){
            contentView = getView(v, activity);
            return this;
        }

        public SplashManager setContentView(@LayoutRes int v){
            // Inflating with a null root drops the layout root's own layout params; getView then
            // supplies match-parent ones.
            return setContentView(View.inflate(activity, v, null));
        }

        private SplashManager hide() {
            contentView.setVisibility(View.GONE);
            return this;
        }

        public SplashManager show() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.TYPE_APPLICATION_STARTING,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            PixelFormat.TRANSLUCENT);
                    // Fills the screen in both dimensions over a translucent pixel format.
                    lp.height = WindowManager.LayoutParams.FILL_PARENT;
                    lp.width = WindowManager.LayoutParams.FILL_PARENT;

                    windowManager.addView(contentView, lp);
                    // Both flags are reset on each show, so a dismiss request from an earlier show
                    // does not carry over.
                    canDismiss = false;
                    dismiss = false;
                    contentView.setVisibility(View.VISIBLE);
                    if (onShowListener != null)
                        onShowListener.onShow(contentView);
                    // When the timer runs, onTimeOut allows dismissal and completes any request
                    // already made.
                    new TimeUtils.PeriodicTimer(minTime, false){
                        @Override
                        public void run() {
                            onTimeOut();
                        }
                    }.start();
                }
            });
            return this;
        }

        /**
         * May run off the UI thread; dismiss() posts the actual removal to the UI thread.
         */
        public void onTimeOut(){
            canDismiss = true;
            if (dismiss)
                dismiss();
        }

        public void dismiss() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With minTime 2000, a dismiss at 500 only sets the flag and the view is
                    // removed at 2000; a dismiss at 3000 removes it at once. A removeView failure,
                    // such as a second removal, is swallowed.
                    if (canDismiss)
                        try {
                            windowManager.removeView(contentView);
                        }catch (Exception e){}
                    else
                        dismiss = true;
                }
            });
        }

        public SplashManager setOnShowListener(OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        public SplashManager setMinTime(long minTime) {
            this.minTime = minTime;
            return this;
        }

        public interface OnShowListener{
            void onShow(View view);
        }
    }

    /**
     * Reads a static int field by name from an R subclass, such as a drawable class and "icon";
     * returns -1 if the field is missing or the lookup fails in any way.
     */
    public static int getRFieldByName(Class<?> RSubclass, String name) {
        int id = -1;
        try {
            ReflectUtils reflectUtils = new ReflectUtils(null, RSubclass);
            id = reflectUtils.get(Integer.class, name);
        } catch (Exception e) {
        }
        return id;
    }
    /**
     * Same lookup for int array fields; returns an empty array rather than null when the field is
     * missing, null or unreadable.
     */
    public static int[] getRFieldArrayByName(Class<?> RSubclass, String name) {
        int[] ids;
        try {
            ReflectUtils reflectUtils = new ReflectUtils(null, RSubclass);
            ids = reflectUtils.get(int[].class, name);
            if (ids == null) ids = new int[]{};
        } catch (Exception e) {
            ids = new int[]{};
        }
        return ids;
    }

    @SafeVarargs
    public static <T> T firstNotNull(T... objects){
        for (T object: objects) {
            if(object != null)
                return object;
        }
        return null;
    }
    /**
     * Overrides Build.VERSION.RESOURCES_SDK_INT through reflection.
     *
     * @return true if the stored value equals the requested version
     */
    public static boolean setVersionForResources(int version) {
        // A non-positive version means the running device's SDK level.
        version = version > 0 ? version : Build.VERSION.SDK_INT;
        ReflectUtils ru = new ReflectUtils(null, Build.VERSION.class);
        String[] activeCodenames = ru.get(String[].class, "ACTIVE_CODENAMES");
        // Stores version plus the number of active codenames, so the comparison is true only when
        // that list is empty; version 28 with no codenames stores 28 and returns true, while one
        // codename stores 29 and returns false.
        ru.setField("RESOURCES_SDK_INT", version + activeCodenames.length);
        return ru.get(int.class, "RESOURCES_SDK_INT") == version;
    }
}
