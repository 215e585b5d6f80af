/*
 * Keeps one registered instance per fragment class in a static map and builds fragments whose
 * content view comes from a layout id or a ViewFromContext callback. Each constructor registers
 * the new object under the class returned by getSubInstance, so getInstance hands back the most
 * recently constructed fragment of a class. It creates one through the no-argument constructor
 * only when none is registered. Lifecycle callbacks are forwarded to the abstract F hooks.
 * TManagerCompat shows fragments in a single container, keeps a history stack for going back, and
 * passes menu, option and back-press events to the fragment on top of that stack.
 */
package dav.davview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import dav.utils.ViewUtils;

import java.util.HashMap;
import java.util.Stack;

public abstract class TFragment<T extends Activity> extends Fragment {

    /**
     * Static, so entries outlive any activity; at most one fragment per class is kept, and a
     * destroyed one holds neither its activity nor its views.
     */
    private static HashMap<Class<? extends TFragment>, TFragment> instances = new HashMap<>();
    protected View contentView;
    private final ViewFromContext viewGetter;
    /**
     * Set to -1 by the callback constructor, so onCreateView, which only inflates ids above zero,
     * falls through to viewGetter.
     */
    private final @LayoutRes int contentViewId;
    protected T activity;

    public TFragment(ViewFromContext viewGetter) {
        this.viewGetter = viewGetter;
        this.contentViewId = -1;
        // getSubInstance runs here, before the subclass constructor body, so it must not depend on
        // subclass fields; if it throws, reInstantiate returns null and this fragment is not
        // registered.
        this.reInstantiate();
    }

    public TFragment(@LayoutRes int contentView) {
        this.contentViewId = contentView;
        this.viewGetter = null;
        this.reInstantiate();
    }

    /**
     * A fragment built here is registered by its own constructor, so a second call with the same
     * class returns the same object.
     */
    public static <T extends TFragment> T getInstance(Class<T> tClass) {
        T object = (T) instances.get(tClass);
        if (object == null)
            try {
                object = tClass.newInstance();
            } catch (Exception e) {
                throw new Fragment.InstantiationException("Every TFragment class must provide a zero argument public constructor: " + tClass.getName(), e);
            }
        return object;
    }

    public static TFragment newEmptyFragmentInstance() {
        return new EmpTFragment();
    }

    public TFragment reInstantiate() {
        try {
            // The key is the class of getSubInstance's result, which need not be this object's own
            // class.
            Class<? extends TFragment> classID = (Class<? extends TFragment>) getSubInstance().getClass();
            // If the class is already registered, this instance, the one being constructed and
            // shown, takes its place.
            instances.put(classID, this);
            return this;
        } catch (Exception e) {
            return null;
        }
    }

    protected abstract TFragment getSubInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // T is erased, so this cast is checked only against Activity; a mismatch with T shows
            // up later, where the field is used as T.
            this.activity = (T) this.getActivity();
        } catch (Exception e) {
        }
        // Runs after activity is assigned, so onCreateF can already use it.
        this.onCreateF();
    }

    @Override
    public void onDestroy() {
        // Runs before the fields are cleared, so onDestroyF still sees activity and contentView.
        this.onDestroyF();
        super.onDestroy();
        // The registered instance outlives its activity, so it lets go of the activity and its
        // views; onCreate and onCreateView set them again.
        this.activity = null;
        this.contentView = null;
    }

    @Override
    public void onResume() {
        this.onResumeF();
        super.onResume();
    }

    @Override
    public void onPause() {
        this.onPauseF();
        super.onPause();
    }

    protected abstract void onCreateF();

    protected abstract void onDestroyF();

    protected abstract void onResumeF();

    protected abstract void onPauseF();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When there is no layout id and no callback, the current contentView is used, and after
        // onDestroy that is null.
        if (contentViewId > 0)
            contentView = View.inflate(getContext(), contentViewId, null);
        else if (viewGetter != null) {
            contentView = viewGetter.getView(getContext());
        }
        // The subclass hook receives the view before it is returned to the framework, so
        // findViewById works inside it.
        this.onCreateView(contentView);
        return contentView;
    }

    protected abstract void onCreateView(View contentView);

    public <V extends View> V findViewById(int id, Class<V> viewType) {
        // A view of another type makes cast throw ClassCastException; a missing view casts to
        // null.
        return viewType.cast(findViewById(id));
    }

    protected View findViewById(int id) {
        // contentView is only set between onCreateView and onDestroy; outside that window this
        // call dereferences null.
        return contentView.findViewById(id);
    }


    public boolean onBackPressed() {
        // Returning false means the press is not consumed; dispatchOnBackPressed passes this
        // result to the activity.
        return false;
    }

    public static class TManagerCompat {
        private final AppCompatActivity context;
        private final FragmentManager manager;
        private final Stack<TFragment<?>> history;
        private final int fragmentId;
        /**
         * Kept from onCreateOptionsMenu so that set can rebuild the menu for each fragment it
         * shows.
         */
        private Menu menu;

        public TManagerCompat(AppCompatActivity context, @IdRes int fragmentId) {
            this.context = context;
            // Ids of zero or below are rejected, and that includes View.NO_ID (-1).
            if (fragmentId <= 0)
                throw new Resources.NotFoundException("invalid id: " + fragmentId);

            this.manager = context.getSupportFragmentManager();
            this.history = new Stack<>();
            this.fragmentId = fragmentId;
        }

        public TManagerCompat(AppCompatActivity context, View container) {
            this(context, checkOrSetId(container));
        }

        /**
         * A container without an id gets a generated one, so the container must not already be
         * relying on having no id.
         */
        private static int checkOrSetId(View view) {
            int id = view.getId();
            if (id <= 0) {
                id = ViewUtils.generateViewId();
                view.setId(id);
            }
            return id;
        }

        public static <T extends TFragment<?>> T get(Class<T> fragmentClass) {
            return TFragment.getInstance(fragmentClass);
        }

        /**
         * Detaching and then attaching inside one transaction makes the fragment's view be rebuilt
         * even when it is already shown. commit only schedules the change, but the menu below is
         * rebuilt at once.
         */
        public <T extends TFragment<?>> T set(T fragment) {
            manager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                    .detach(fragment)
                    .replace(fragmentId, fragment)
                    .attach(fragment)
                    .commit();
            if (menu != null) {
                menu.clear();
                fragment.onCreateOptionsMenu(menu, context.getMenuInflater());
            }
            // Pushes only when the fragment differs from the top: with stack A,B, set(B) leaves
            // A,B and set(A) gives A,B,A.
            return (history.empty() || !fragment.equals(history.peek())) ? (T) history.push(fragment) : fragment;
        }

        public void onCreateOptionsMenu(Menu menu) {
            this.menu = menu;
            if (!history.empty())
                history.peek().onCreateOptionsMenu(menu, context.getMenuInflater());
        }

        /**
         * Returns the live stack, so changes made by the caller affect navigation.
         */
        public Stack getHistory() {
            return history;
        }

        public boolean onOptionsItemSelected(MenuItem item) {
            return !history.empty() && history.peek().onOptionsItemSelected(item);
        }

        public void clear() {
            // Called for its side effect: a fragment in the container that is not yet on the stack
            // is pushed first, so the pop below detaches what is actually shown.
            getCurrentFragment();
            if (!history.empty())
                manager.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                        .detach(history.pop())
                        .commit();
            if (menu != null)
                menu.clear();
        }

        public TFragment getCurrentFragment() {
            Fragment frag = manager.findFragmentById(fragmentId);
            // A detached fragment counts as no fragment.
            if (frag != null && frag.isDetached()) frag = null;
            if (frag != null && frag instanceof TFragment && (history.empty() || !frag.equals(history.peek()))) {
                history.push((TFragment) frag);
            }
            // When the stack is not empty its top is returned, even if the container holds
            // something else.
            return history.empty() ? (TFragment) frag : history.peek();
        }

        public <T extends TFragment<?>> T set(Class<T> fragmentClass) {
            return this.set(get(fragmentClass));
        }

        public boolean dispatchOnBackPressed() {
            return !history.empty() && history.peek().onBackPressed();
        }

        public boolean isSetTo(Class<? extends TFragment> fragmentClass) {
            // Only an exact class match counts; a subclass of fragmentClass gives false.
            return fragmentClass != null && getCurrentFragment() != null && getCurrentFragment().getClass().equals(fragmentClass);
        }

        /**
         * With stack A,B,C, C is popped and B is shown again; set does not push B a second time
         * because it is already on top. With one entry or none, nothing changes and null is
         * returned.
         */
        public TFragment navigateBack() {
            if (history.size() > 1) {
                history.pop();
                return this.set(history.peek());
            } else
                return null;
        }
    }

    @SuppressLint("ValidFragment")
    public static class EmpTFragment<T extends Activity> extends TFragment<T> {

        public EmpTFragment() {
            super(new ViewFromContext() {
                @Override
                public View getView(Context context) {
                    return new View(context);
                }
            });
        }

        @Override
        protected TFragment getSubInstance() {
            return this;
        }

        @Override
        protected void onCreateF() {

        }

        @Override
        protected void onDestroyF() {

        }

        @Override
        protected void onResumeF() {

        }

        @Override
        protected void onPauseF() {

        }

        @Override
        protected void onCreateView(View contentView) {

        }
    }
    public interface ViewFromContext {
        View getView(Context context);
    }
}
