/*
 * Exercises TAdapter through Row, a string adapter that writes each value into R.id.label and
 * records the last click. Each list is installed in TFragmentTest.Host, and the main looper is
 * idled before reading children, so layout and binding have run. The tests cover every constructor
 * form, value editing with redraws, click dispatch, and the static list helpers: dividers, static
 * scrolling and the no-content background.
 */
package dav.davview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvovio.referendum.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TAdapterTest {
    /**
     * row_list_item carries the R.id.label TextView that Row and shown read.
     */
    static final int L = R.layout.row_list_item;

    static class Row extends TAdapter<String> {
        String clicked;
        Row(String[] v) { super(L, v); }
        Row(Context c, String[] v) { super(L, c, v); }
        Row(List<String> v) { super(L, v); }
        Row(Context c, List<String> v) { super(L, c, v); }
        Row(Context c, Collection<String> v) { super(L, c, v); }
        Row(Context c, int n) { super(L, c, n); }
        Row(JSONArray v) throws Exception { super(L, v); }
        Row(Context c, JSONArray v) { super(L, c, v); }

        @Override public void valueToView(String v, View root, int p) {
            ((TextView) root.findViewById(R.id.label)).setText(String.valueOf(v));
            if ("skip".equals(v)) skipCurrent();
        }
        /**
         * The value and position are joined, so a click on "b" at position 1 records "b1".
         */
        @Override public void onItemClick(String v, View root, int p) { clicked = v + p; }
        @Override public boolean onLongItemClick(String v, View root, int p) { clicked = "long" + v + p; return true; }
    }

    /**
     * One level below Row, with no type argument on its own superclass, the test expects
     * getComponentType to return null.
     */
    static class Generic<X> extends Row { Generic() { super(new String[0]); } }

    TFragmentTest.Host host;

    @Before public void setUp() {
        host = Robolectric.buildActivity(TFragmentTest.Host.class).setup().get();
    }

    RecyclerView list(RecyclerView.Adapter a) {
        RecyclerView l = new RecyclerView(host);
        l.setAdapter(a);
        // With default setup the list gets a LinearLayoutManager, and with no adapter it gets an
        // empty TAdapter.
        TAdapter.initRecyclerViewByDefault(l);
        host.setContentView(l);
        return l;
    }

    static List<String> shown(RecyclerView l) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++)
            r.add(((TextView) l.getChildAt(i).findViewById(R.id.label)).getText().toString());
        return r;
    }

    @Test public void rowsShowValuesAndAnswerClicks() throws Exception {
        String[] ab = {"a", "b"};
        List<String> abc = Arrays.asList("a", "b", "c");
        JSONArray json = new JSONArray("[\"a\",\"b\"]");
        Row[] all = {new Row(ab), new Row(host, ab), new Row(new ArrayList<>(abc)), new Row(host, abc),
                new Row(host, new LinkedHashSet<>(abc)), new Row(host, 2), new Row(json), new Row(host, json)};
        // The count constructor fills n null entries, which String.valueOf shows as "null".
        // LinkedHashSet keeps insertion order.
        String[] want = {"[a, b]", "[a, b]", "[a, b, c]", "[a, b, c]", "[a, b, c]", "[null, null]", "[a, b]", "[a, b]"};
        for (int i = 0; i < all.length; i++) assertEquals(want[i], shown(list(all[i])).toString());

        RecyclerView l = list(all[2]);
        shown(l);
        assertTrue(l.getLayoutManager() instanceof LinearLayoutManager);
        l.getChildAt(1).performClick();
        assertEquals("b1", all[2].clicked);
        // performLongClick reports true because onLongItemClick returns true.
        assertTrue(l.getChildAt(2).performLongClick());
        assertEquals("longc2", all[2].clicked);
    }

    @Test public void valuesChangeAndCount() throws Exception {
        Row a = new Row(host, 0);
        RecyclerView l = list(a);
        a.setValues(new String[]{"c", "a"});
        assertEquals("[c, a]", shown(l).toString());
        a.setValues(new ArrayList<>(Arrays.asList("x", "y", "z")));
        assertEquals(3, a.getItemCount());
        a.setValues(new JSONArray("[\"q\"]"));
        assertEquals("[q]", shown(l).toString());
        // A null array empties the adapter.
        a.setValues((String[]) null);
        assertEquals(0, a.getItemCount());
        a.addValue("b");
        a.addValue("a", 0);
        a.addValues(new String[]{"d"});
        a.addValues(Arrays.asList("c", "a"));
        // The adds run [] → [b] → [a, b] → [a, b, d] → [a, b, d, c, a].
        assertEquals("[a, b, d, c, a]", shown(l).toString());
        a.removeValue("a");
        // removeValue("a") drops the first "a", giving [b, d, c, a]. The int overload then removes
        // position 1, leaving [b, c, a], which sorts to [a, b, c].
        a.removeValue(1);
        assertEquals(3, a.getItemCount());
        a.sort(String::compareTo);
        assertEquals("[a, b, c]", shown(l).toString());
        // reverse returns the adapter, so calls chain. The two "skip" values are bound and then
        // dropped.
        a.reverse().addValue("skip", 1);
        a.addValue("skip");
        assertEquals("[c, b, a]", shown(l).toString());
        assertEquals(Arrays.asList("c", "b", "a"), a.getValues());
        a.clear();
        // Sorting an empty adapter is allowed.
        a.sort(String::compareTo);
        assertEquals(0, a.getItemCount());
        assertEquals(0, shown(l).size());
    }

    @Test public void emptyAdapterAndComponentType() {
        RecyclerView l = list(null);
        assertEquals(0, l.getAdapter().getItemCount());
        // The adapter that default setup installs reports isInit false, while the count
        // constructor at 0 reports true.
        assertFalse(((TAdapter) l.getAdapter()).isInit());
        assertEquals(0, shown(l).size());
        assertTrue(new Row(host, 0).isInit());
        assertEquals(String.class, new Row(host, 0).getComponentType());
        assertNull(new Generic<String>().getComponentType());
    }

    @Test public void listHelpers() {
        // Thirty rows are more than fit on screen.
        Row a = new Row(host, 30);
        RecyclerView l = list(a);
        shown(l);
        RecyclerView.ItemDecoration d = TAdapter.setDivider(l, 0xFF123456);
        TAdapter.setDivider(l, 0xFF000000);
        // Each setDivider call adds a decoration.
        assertEquals(2, l.getItemDecorationCount());
        List<Rect> rects = new ArrayList<>();
        // The custom Canvas keeps only the rects drawn in the first divider's color. Each child
        // expects a one-pixel, full-width line under it.
        d.onDraw(new Canvas() {
            @Override public void drawRect(Rect r, Paint p) { if (p.getColor() == 0xFF123456) rects.add(new Rect(r)); }
        }, l, null);
        View first = l.getChildAt(0);
        assertEquals(new Rect(0, first.getBottom(), l.getWidth(), first.getBottom() + 1), rects.get(0));
        assertEquals(l.getChildCount(), rects.size());
        TAdapter.removeDecorations(l);
        assertEquals(0, l.getItemDecorationCount());

        TAdapter.makeStatic(l);
        drag(l);
        // After makeStatic, a drag leaves the scroll offset at 0.
        assertEquals(0, l.computeVerticalScrollOffset());
        List<Boolean> asks = new ArrayList<>();
        FrameLayout parent = new FrameLayout(host) {
            @Override public void requestDisallowInterceptTouchEvent(boolean b) { asks.add(b); }
        };
        RecyclerView n = new RecyclerView(host);
        parent.addView(n);
        TAdapter.fixStaticNestedScroll(n);
        assertFalse(n.isNestedScrollingEnabled());
        drag(n);
        // Across the drag's five events the nested list asks its parent to block interception
        // once, then releases it four times.
        assertEquals(Arrays.asList(true, false, false, false, false), asks);

        ColorDrawable none = new ColorDrawable(1);
        TAdapter.setNoContentListener(l, none);
        assertNull(l.getBackground());
        a.clear();
        shown(l);
        // The drawable shows only while the adapter is empty and is cleared as soon as a row
        // exists.
        assertSame(none, l.getBackground());
        a.addValue("x");
        shown(l);
        assertNull(l.getBackground());
        l = list(new Row(host, 0));
        TAdapter.setNoContentListener(l, none);
        // An adapter that is already empty gets the drawable at once.
        assertSame(none, l.getBackground());
        ((Row) l.getAdapter()).addValue("x");
        shown(l);
        assertNull(l.getBackground());
    }

    static void drag(View v) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {300, 250, 150, 50, 50};
        for (int i = 0; i < ys.length; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? 0 : i == 4 ? 1 : 2, 100, ys[i], 0));
    }
}
