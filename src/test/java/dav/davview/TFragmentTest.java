/*
 * Tests TFragment and TManagerCompat, which show fragments in a container view, keep a history,
 * rebuild the options menu and pass back presses and menu picks to the current fragment. Laid
 * inflates a layout and Coded builds its view in code. Both count the back presses and menu picks
 * they receive. Fragments are registered per class, so getInstance returns the last one
 * constructed.
 */
package dav.davview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvovio.referendum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import dav.davview.TFragment.TManagerCompat;

@RunWith(RobolectricTestRunner.class)
public class TFragmentTest {
    public static class Host extends AppCompatActivity {
        @Override protected void onCreate(Bundle b) {
            // The theme must be set before super.onCreate so AppCompat views inflate.
            setTheme(R.style.AppTheme);
            super.onCreate(b);
        }
    }

    public static class Laid extends TFragment<Host> {
        int hits;
        public Laid() { super(R.layout.row_list_item); }
        Laid(ViewFromContext g) { super(g); }
        @Override protected TFragment getSubInstance() { return this; }
        @Override protected void onCreateF() {}
        @Override protected void onDestroyF() {}
        @Override protected void onResumeF() {}
        @Override protected void onPauseF() {}
        @Override protected void onCreateView(View v) {}
        /**
         * Back and menu picks both bump hits and report them handled.
         */
        @Override public boolean onBackPressed() { return ++hits > 0; }
        @Override public boolean onOptionsItemSelected(MenuItem i) { return ++hits > 0; }
        /**
         * Each fragment puts its class name in the menu, so the menu shows which fragment is
         * current.
         */
        @Override public void onCreateOptionsMenu(Menu m, MenuInflater i) { m.add(getClass().getSimpleName()); }
    }

    public static class Coded extends Laid {
        public Coded() {
            super(c -> {
                TextView t = new TextView(c);
                t.setText("coded");
                return t;
            });
        }
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test public void managerShowsFragmentsWithHistory() {
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout box = new FrameLayout(h);
        h.setContentView(box);
        TManagerCompat m = new TManagerCompat(h, box);
        RoboMenu menu = new RoboMenu();
        m.onCreateOptionsMenu(menu);

        Laid a = TManagerCompat.get(Laid.class);
        assertSame(a, TFragment.getInstance(Laid.class));
        // set(Class) shows the registered instance and returns it.
        assertSame(a, m.set(Laid.class));
        idle();
        assertNotNull(box.findViewById(R.id.label));
        Coded c = m.set(TManagerCompat.get(Coded.class));
        // Switching fragments rebuilds the menu with Coded's item.
        assertEquals("Coded", menu.getItem(0).getTitle());
        idle();
        assertEquals("coded", ((TextView) box.getChildAt(0)).getText());
        assertEquals(2, m.getHistory().size());
        assertTrue(m.isSetTo(Coded.class));
        assertFalse(m.isSetTo(Laid.class));
        assertSame(c, m.getCurrentFragment());

        assertTrue(m.dispatchOnBackPressed());
        assertTrue(m.onOptionsItemSelected(menu.getItem(0)));
        assertEquals(2, c.hits);
        // Both dispatches reached only the current fragment c.
        assertEquals(0, a.hits);

        // navigateBack shows and returns the previous fragment. With one entry left it returns
        // null.
        assertSame(a, m.navigateBack());
        idle();
        assertNotNull(box.findViewById(R.id.label));
        assertEquals(1, m.getHistory().size());
        assertNull(m.navigateBack());
        m.clear();
        idle();
        // clear empties the container, the menu and the history.
        assertEquals(0, box.getChildCount());
        assertEquals(0, menu.size());
        assertFalse(m.isSetTo(Laid.class));
        assertNull(m.getCurrentFragment());
        assertTrue(m.getHistory().isEmpty());
    }

    @Test public void constructedFragmentIsRegisteredAndLetsGoOfItsActivity() {
        Laid first = TFragment.getInstance(Laid.class), again = new Laid();
        // Constructing a new Laid replaces the registered instance.
        assertSame(again, TFragment.getInstance(Laid.class));
        assertNotSame(first, again);

        org.robolectric.android.controller.ActivityController<Host> run = Robolectric.buildActivity(Host.class).setup();
        FrameLayout box = new FrameLayout(run.get());
        run.get().setContentView(box);
        new TManagerCompat(run.get(), box).set(again);
        idle();
        assertSame(run.get(), again.activity);
        run.destroy();
        // Destroying the activity clears the fragment's activity and contentView fields.
        assertNull(again.activity);
        assertNull(again.contentView);
    }

    @Test public void containerIdsAndForeignFragments() {
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout box = new FrameLayout(h);
        h.setContentView(box);
        TManagerCompat m = new TManagerCompat(h, box);
        // The manager gives an id to a container that has none.
        assertTrue(box.getId() > 0);
        TFragment e = TFragment.newEmptyFragmentInstance();
        h.getSupportFragmentManager().beginTransaction().add(box.getId(), e).commitNow();
        // A fragment added to the container straight through the FragmentManager counts as current
        // and as history.
        assertTrue(m.isSetTo(TFragment.EmpTFragment.class));
        assertSame(e, m.getCurrentFragment());
        assertEquals(1, m.getHistory().size());
        // A container id of 0 cannot be resolved, so construction throws.
        assertThrows(Resources.NotFoundException.class, () -> new TManagerCompat(h, 0));
        // TFragment itself cannot be instantiated by getInstance.
        assertThrows(Fragment.InstantiationException.class, () -> TFragment.getInstance(TFragment.class));
    }
}
