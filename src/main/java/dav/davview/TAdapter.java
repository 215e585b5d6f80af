package dav.davview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Generic adapter for lists/spinners/etc.
 *
 * @param <T> The type, a value of this type will be passed to {@link TAdapter#valueToView(Object, View, int)} for
 *            you to handle get text from it/other logic
 */
public abstract class TAdapter<T> extends RecyclerView.Adapter {
    /**
     * Allows to skip current value from the {@link TAdapter#valueToView(Object, View, int)} method
     */
    private int position;
    /**
     * The layout inflated for every row; 0 means none was set, see isInit.
     */
    @LayoutRes
    protected final int viewId;
    final protected Context context;
    /**
     * Null after clear() or setValues((T[]) null). getItemCount treats null as empty and the add
     * methods recreate the list. Depending on the constructor or setter used, this is either a
     * private copy or the caller's own list.
     */
    protected List<T> values;

    /**
     * Construct an adapter with desired layout and values
     */
    public TAdapter(@LayoutRes int viewId, Context context, T[] values) {
        this.viewId = viewId;
        this.context = context;
        this.values = new ArrayList<>();
        // Copies the array into a fresh ArrayList, so later adds and removes never touch the
        // caller's array. A null array leaves an empty list.
        if (values != null) Collections.addAll(this.values, values);
    }

    /**
     * Construct an adapter with desired layout and values
     */
    public TAdapter(@LayoutRes int viewId, T[] values) {
        // Context stays null, so onCreateViewHolder inflates with the parent's context.
        this(viewId, null, values);
    }

    /**
     * Construct an adapter with desired layout and a list of values
     */
    public TAdapter(@LayoutRes int viewId, List<T> values) {
        // Resolves to the List overload, which keeps the caller's list rather than a copy.
        this(viewId, null, values);
    }

    /**
     * Construct an empty adapter with desired layout<br>
     *     Use {@link #setValues(T[])} to populate the adapter
     * @param viewId the layout-id to use for every cell
     * @param context the context to refer to
     * @param size the size of the table, that is, how many cells to include
     */
    public TAdapter(@LayoutRes int viewId, Context context, int size) {
        this.viewId = viewId;
        this.context = context;
        values = new ArrayList<>();
        // Fills the list with size nulls so getItemCount equals size right away. valueToView
        // receives null values until real ones are set. A negative size throws
        // NegativeArraySizeException.
        Collections.addAll(values, (T[]) new Object[size]);
    }

    /**
     * Leaves values null so the adapter reports zero items.
     */
    private TAdapter() {
        viewId = 0;
        context = null;
    }

    /**
     * Creates a new TAdapter with desired layout and values
     */
    public TAdapter(@LayoutRes int viewId, Context context, JSONArray values) {
        this.viewId = viewId;
        this.context = context;
        this.values = new ArrayList<>();
        if(values != null && values.length() > 0)
        {
            for(int i=0;i<values.length();i++){
                try {
                    // The cast to T is erased, so no type check happens here. An element of the
                    // wrong type fails later, where the subclass uses it. The catch only covers
                    // failures of get.
                    this.values.add((T) values.get(i));
                }catch (Exception e){
                }
            }
        }
    }

    /**
     * Creates a new TAdapter with desired layout and values
     */
    public TAdapter(@LayoutRes int viewId, JSONArray values)  throws JSONException{
        this(viewId, null, values);
    }

    /**
     * Creates a new TAdapter with desired layout and values
     */
    public TAdapter(@LayoutRes int viewId, Context context, List<T> values) {
        this.viewId = viewId;
        this.context = context;
        // The caller's list itself is kept, not copied. add, remove, sort and reverse change it,
        // so it must support those operations.
        this.values = values;
    }

    /**
     * Creates a new TAdapter with desired layout and values
     */
    public TAdapter(@LayoutRes int viewId, Context context, Collection<T> values) {
        // Copies through an array into the T[] overload, so this adapter holds its own ArrayList.
        // A List argument picks the more specific List overload instead.
        this(viewId, context, (T[]) values.toArray(new Object[values.size()]));
    }

    /**
     * Constructs an empty adapter without any items
     *
     * @return An empty adapter with nothing set
     */
    public static TAdapter<Object> getEmptyAdapter() {
        // Built with the private constructor: values stays null and viewId is 0, so with zero
        // items no view holder is ever created.
        return new TAdapter<Object>(){
            @Override
            public void valueToView(Object value, View rootView, int position) {

            }

            @Override
            public void onItemClick(Object value, View rootView, int position) {

            }
        };
    }

    /**
     * Makes a recycler view behave normally instead of the weird linearlayout-recycler-view behaviour
     *
     * @param list recycler view to fix nested scrolling
     */
    @SuppressWarnings("ClickableViewAccessibility")
    public static void fixStaticNestedScroll(RecyclerView list) {
        // Stops the list from handing scroll deltas to a nested-scrolling parent.
        list.setNestedScrollingEnabled(false);
        list.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On press, the parent is told not to intercept, so the list keeps the
                        // gesture. Every other action, including move and up, lifts that request
                        // again.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is fed to the view directly and true is returned, so this listener
                // consumes every event.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Sets up a RecyclerView to be a normal list (items displayed one after another vertically)
     *
     * @param list list to init
     */
    public static void initRecyclerViewByDefault(RecyclerView list) {
        Context context = list.getContext();
        list.setLayoutManager(new LinearLayoutManager(context));
        // Declares that the RecyclerView's own size does not depend on adapter contents.
        list.setHasFixedSize(true);
        // An existing adapter is never replaced.
        if (list.getAdapter() == null) list.setAdapter(getEmptyAdapter());
    }

    /**
     * Adds a divider between items of the same color and a height of 1px and the full list width<br>
     * Use this method ONLY on RecyclerViews that use vertical {@link LinearLayoutManager}
     * @param color the color of the divider
     * @return The divider itself
     */
    public static RecyclerView.ItemDecoration setDivider(RecyclerView list, final int color){
        RecyclerView.ItemDecoration decoration =
            new RecyclerView.ItemDecoration() {
                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    // The line spans the inner width, between the left and right padding.
                    int left = parent.getPaddingLeft();
                    int right = parent.getWidth() - parent.getPaddingRight();

                    int childCount = parent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getChildAt(i);

                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                        Drawable divider = new ColorDrawable(color);

                        // The line starts right below each child's bottom margin and is one pixel
                        // high. No item offset is added, so the line takes no space of its own.
                        int top = child.getBottom() + params.bottomMargin;
                        int bottom = top + 1;


                        divider.setBounds(left, top, right, bottom);
                        // onDraw paints before the children are drawn.
                        divider.draw(c);
                    }
                }
        };
        // The returned decoration can be passed to removeItemDecoration to take the divider off
        // again.
        list.addItemDecoration(decoration);
        return decoration;
    }

    /**
     * Prevents a scrollable list from being dragged, so it keeps its position
     * @param list the recycler-view to make static
     */
    public static void makeStatic(RecyclerView list){
        // Returning true from onInterceptTouchEvent sends the rest of the gesture to this
        // listener's onTouchEvent, which SimpleOnItemTouchListener leaves empty, so a drag never
        // scrolls the list.
        list.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // consume the touch events while the list is being dragged
                return rv.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING;
            }
        });
    }

    /**
     * Removes decorations from the recycler view
     * @param list the list to remove decorations from
     * @see RecyclerView#addItemDecoration(RecyclerView.ItemDecoration)
     * */
    public static void removeDecorations(RecyclerView list){
        try {
            // Reads RecyclerView's private mItemDecorations field by name. If the field is absent
            // or inaccessible, the empty catch leaves every decoration in place.
            Field field = RecyclerView.class.getDeclaredField("mItemDecorations");
            field.setAccessible(true);
            ArrayList<RecyclerView.ItemDecoration> decorations = (ArrayList) field.get(list);
            // iterate over a copy, removing a decoration modifies the original list
            for (RecyclerView.ItemDecoration itemDecoration:new ArrayList<>(decorations))
                list.removeItemDecoration(itemDecoration);
        }catch (Exception e){}
    }

    /**
     * Sets up a special background to be shown when the recycler view has no items appear
     * @param recyclerView the recycler view to set an empty-item-background for
     * @param noContentBackGround the background to be shown when no items appear
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setNoContentListener(final RecyclerView recyclerView, final Drawable noContentBackGround) {
        // Sets the starting state: no adapter or an empty one shows the placeholder; otherwise the
        // background is cleared.
        final boolean startsEmpty = recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0;
        recyclerView.setBackground(startsEmpty ? noContentBackGround : null);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            // Starts from the starting state, and is set by a detach that left the adapter empty;
            // the next attach clears the placeholder and resets it.
            boolean empty = startsEmpty;
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (empty){
                    recyclerView.setBackground(null);
                    empty = false;
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Checked after each detach, so the adapter must be set by then.
                int itemCount = recyclerView.getAdapter().getItemCount();
                if (itemCount == 0){
                    empty = true;
                    recyclerView.setBackground(noContentBackGround);
                }
            }
        });
    }

    /**
     * Checks if an adapter is initialized as a single-view-type adapter
     * @return is layout-id set to an adapter
     */
    public boolean isInit(){
        // Layout ids from resources are positive, so the 0 set by the private constructor reads as
        // not initialized.
        return viewId > 0;
    }

    /**
     * Returns a class reference to the type argument the subclass passed to this adapter<br>
     * <br><br><b>This is not efficient and should be used with care, use this only when really necessary</b><br>
     * @return generic resolved class type, or null if it cannot be resolved
     */
    public Class<T> getComponentType(){
        Class c = null;
        try{
            // This resolves only when getClass() directly extends TAdapter with a concrete class
            // argument. A class argument's toString gives, for example, "class java.lang.String",
            // and the part after the space is loaded. A parameterized argument has no space, and a
            // non-parameterized superclass fails the cast; both end in the catch and return null.
            c = Class.forName(((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0].toString().split(" ")[1]);
        }catch (Exception e){}
        return c;
    }

    /**
     * Skips the current item showed to --make it disappear<br>
     * Must be called within the {@link TAdapter#valueToView(Object, View, int)} method
     */
    @SuppressWarnings("unused")
    protected void skipCurrent() {
        // Removed just after the layout pass that binds it: a change made during the pass is lost.
        final T value = values.get(position);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeValue(value);
            }
        });
    }

    /**
     * Sets new values to the of items to the adapter
     *
     * @param values the values to set
     */
    public void setValues(List<T> values) {
        // Keeps the caller's list without copying.
        this.values = values;
        notifyDataSetChanged();
    }

    /**
     * Sets new values of items to the adapter
     *
     * @param values the JSONArray values to set
     */
    public void setValues(JSONArray values) {
        this.values = new ArrayList<>();
        if (values != null && values.length() > 0) {
            for (int i = 0; i < values.length(); i++) {
                try {
                    this.values.add((T) values.get(i));
                } catch (Exception e) {
                }
            }
        }
        // Always notifies, because the old list has been replaced even when the array was null or
        // empty.
        notifyDataSetChanged();
    }

    /**
     * @return the values of the adapter
     */
    public
    List<T> getValues() {
        return values;
    }

    /**
     * @param values Sets new items to the adapter
     */
    public void setValues(T[] values) {
        if (values == null) {
            // Stores null rather than an empty list. getItemCount reports 0, and the add methods
            // recreate the list.
            this.values = null;
            notifyDataSetChanged();
        } else {
            this.values = new ArrayList<>();
            Collections.addAll(this.values, values);
            notifyDataSetChanged();
        }
    }

    /**
     * @param values add items to the adapter
     */
    public void addValues(T[] values) {
        if (values != null) {
            if (this.values == null) this.values = new ArrayList<>();
            Collections.addAll(this.values, values);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds a value to the end of the list
     *
     * @param value item to add to the list
     */
    public void addValue(T value) {
        if (values == null) values = new ArrayList<>();
        values.add(value);
        notifyDataSetChanged();
    }

    /**
     * Adds a value at the given position of the list
     *
     * @param value    the value to be added to the list
     * @param position position to add value at
     */
    public void addValue(T value, int position) {
        if (values == null) values = new ArrayList<>();
        // position must be within 0..size, or List.add throws IndexOutOfBoundsException.
        values.add(position, value);
        notifyDataSetChanged();
    }

    /**
     * Sorts the items using the given comparator
     */
    public void sort(Comparator<T> comparator) {
        // After clear() values is null, and there is nothing to sort.
        if (values != null) {
            Collections.sort(values, comparator);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes value from values
     *
     * @param value the value to remove
     */
    public void removeValue(T value) {
        if (values != null) {
            // Removes only the first element equal to value.
            values.remove(value);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes value from values
     *
     * @param position the index to remove
     */
    public void removeValue(int position) {
        // With T = Integer, removeValue(5) binds to this int overload and removes by index, not
        // the value 5.
        if (values != null) {
            values.remove(position);
            // notifyDataSetChanged throws IllegalStateException while the RecyclerView is
            // computing a layout. The removal from values still stands.
            try {
                notifyDataSetChanged();
            }catch(Exception e){}
        }
    }

    /**
     * Clears all values of the adapter
     */
    public void clear() {
        // Drops the reference instead of emptying the list, so a list the caller handed in keeps
        // its items.
        values = null;
        notifyDataSetChanged();
    }

    /**
     * Reverses the list this adapter holds via <br>
     * <pre>Collections.reverse(values);</pre>
     */
    public TAdapter<T> reverse() {
        if (values != null) {
            Collections.reverse(values);
            notifyDataSetChanged();
        }
        // Returns this so calls can be chained.
        return this;
    }

    /**
     * @param values adds ALL the values to the list
     */
    public void addValues(List<T> values) {
        if (this.values == null)
            this.values = new ArrayList<>();
        // A null argument throws here.
        this.values.addAll(values);
        notifyDataSetChanged();
    }

    /**
     * Must be overridden. Sets the values of the given view with the given value relative to the position,
     * usually you'd just do <br>
     * <pre>(Cast view to type).setText(value.toString());</pre>
     * Use {@link #skipCurrent()}
     *
     * @param value    item that will be set to the view
     * @param rootView The root view inflated from the adapter's layout
     * @param position position of value in values
     */
    public abstract void valueToView(T value, View rootView, int position);

    /**
     * This is the OnClickListener to a single item.
     * You should override it if you want to show information/change layout. All given arguments can be used according to the project
     *
     * @param value    the item that was clicked
     * @param rootView the view that was clicked
     * @param position the position of the view that was clicked
     */
    public abstract void onItemClick(T value, View rootView, int position);

    /**
     * This is the OnLongClickListener to a single item.
     * You should override it if you want to show information/change layout. All given arguments can be used according to the project
     *
     * @param value    the item that was clicked
     * @param rootView the view that was clicked
     * @param position the position of the view that was clicked
     * @return return true to consume this event.
     */
    public boolean onLongItemClick(T value, View rootView, int position) {
        return false;
    }

    /**
     * Creates a viewHolder with a layout as asked in the constructor
     *
     * @param parent   its context is used for inflating when no context was given
     * @param viewType not used
     * @return a new viewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The constructor's context is used when given; otherwise the parent's context is used.
        final View rootView = View.inflate(context != null ? context : parent.getContext(), viewId, null);
        // Inflating without a parent drops the root's layout params from XML, so full width and
        // content height are set here.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(rootView) {
        };
    }

    /**
     * @param holder   the holder that was originally initialized
     * @param position position of the item in the data set
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Each bind sets both listeners again, replacing the ones left from the item this holder
        // showed before.
        this.position = position;
        valueToView(values.get(position), holder.itemView, position);

        /* Set OnClickListener */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position captured at bind time is used to read values at click time. Every
                // mutator in this class calls notifyDataSetChanged, which rebinds and keeps that
                // position in step.
                onItemClick(values.get(position), v, position);
            }
        });

        /* Set OnLongClickListener */
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongItemClick(values.get(position), v, position);
            }
        });
    }

    /**
     * @return the size of values or 0 if its null
     */
    @Override
    public int getItemCount() {
        // Null values count as an empty list.
        return values == null ? 0 : values.size();
    }
}
