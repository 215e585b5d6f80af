package dav.utils;

import android.view.View;

public class ViewUtils {

    /**
     * A fresh id for a view that has none; it never clashes with the ids that aapt assigns.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
