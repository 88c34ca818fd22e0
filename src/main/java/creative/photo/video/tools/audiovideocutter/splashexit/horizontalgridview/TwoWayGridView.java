/*
 * Lays out every adapter item side by side in one row that scrolls horizontally. An adapter change
 * only sets mDataChanged; the next onMeasure, onLayout or setSelection calls fillItems, which
 * rebuilds the children and hands back the old view when the position and view type still match.
 * onMeasure adds up the child widths into mContentWidth, and maxScroll and clampScroll use that
 * sum to keep scrollX within range. A drag scrolls directly. A fling runs the OverScroller, which
 * computeScroll applies one frame at a time. A tap is matched to a child and sent to
 * performItemClick.
 */
package creative.photo.video.tools.audiovideocutter.splashexit.horizontalgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * One horizontal row of the adapter's views. The row scrolls sideways by dragging or flinging,
 * and a tap on an item calls the OnItemClickListener. All items are laid out (the lists shown
 * here are short); views are reused for the same positions when the data changes.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    /**
     * mItemViews and mItemTypes are parallel lists indexed by adapter position, and fillItems
     * reads them to choose each convertView.
     */
    private final ArrayList<View> mItemViews = new ArrayList<>();
    private final ArrayList<Integer> mItemTypes = new ArrayList<>();
    /**
     * Sum of the children's measured widths, without padding, written by onMeasure; until the
     * first measure it is 0.
     */
    private int mContentWidth;
    private GestureDetector mGestureDetector;
    private OverScroller mScroller;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // onChanged and onInvalidated both only mark the data dirty; the children are rebuilt
            // on the next measure or layout pass.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public TwoWayGridView(Context context) {
        super(context);
        init(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling so the row stops under the finger; returning
                // true is what makes GestureDetector deliver the later scroll, fling and tap
                // events.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left raises
                // scrollX; for example scrollX 100 with a 30 px drag gives 130, which becomes 120
                // if maxScroll is 120.
                scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a finger moving right must lower scrollX; the
                // fling is bounded to 0..maxScroll and the frame request starts computeScroll.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children sit in content coordinates, so the scroll offset is added to the touch
                // point; a tap at x 50 with scrollX 200 hits the child that spans 200..300.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY() + getScrollY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        int position = getFirstVisiblePosition() + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so changes in the old adapter no
        // longer trigger rebuilds.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // A new adapter gets new views and starts at the first item.
        removeAllViewsInLayout();
        // Clearing the caches means no view from the old adapter is ever passed to the new adapter
        // as convertView.
        mItemViews.clear();
        mItemTypes.clear();
        scrollTo(0, 0);
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts the row (as far as the row can scroll).
     */
    @Override
    public void setSelection(int position) {
        if (mDataChanged) {
            fillItems();
        }
        // A position outside the current children is ignored.
        if (position >= 0 && position < getChildCount()) {
            // The child's left edge minus the left padding is the scrollX that brings the child to
            // the start; clamping stops the last items from scrolling past the end.
            scrollTo(clampScroll(getChildAt(position).getLeft() - getPaddingLeft()), 0);
        }
    }

    /**
     * Rebuilds the children from the adapter, handing the old view of the same position and type
     * back to getView.
     */
    private void fillItems() {
        // The flag is cleared first, so one change is rebuilt only once, whichever of measure,
        // layout or setSelection comes first.
        mDataChanged = false;
        removeAllViewsInLayout();
        // The old views are copied before the lists are cleared so they can still be offered for
        // reuse.
        ArrayList<View> oldViews = new ArrayList<>(mItemViews);
        ArrayList<Integer> oldTypes = new ArrayList<>(mItemTypes);
        mItemViews.clear();
        mItemTypes.clear();
        if (mAdapter == null) {
            return;
        }
        for (int position = 0; position < mAdapter.getCount(); position++) {
            int type = mAdapter.getItemViewType(position);
            View convertView = null;
            // An old view is reused only if that position existed before with the same view type,
            // so getView never receives a view of another type.
            if (position < oldViews.size() && oldTypes.get(position) == type) {
                convertView = oldViews.get(position);
            }
            View child = mAdapter.getView(position, convertView, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            // Passing true avoids a new layout request for each child added during a measure or
            // layout pass.
            addViewInLayout(child, -1, params, true);
            mItemViews.add(child);
            mItemTypes.add(type);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            fillItems();
        }
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // The row is as wide as its items, so only a fixed item width is kept.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // The height follows the parent's spec minus the vertical padding, so a MATCH_PARENT
            // item fills the row's inner height.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
            child.measure(childWidthSpec, childHeightSpec);
            contentWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        mContentWidth = contentWidth;
        // For example, three 100 px items and 10 px padding on each side ask for 320 px;
        // resolveSize cuts this down to an AT_MOST or EXACTLY limit.
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(Math.max(maxHeight + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Data can change between measure and layout; the children are then rebuilt and measured
        // at the size already given, so every child has a measured size before it is placed.
        if (mDataChanged) {
            fillItems();
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        // Children are placed left to right from the left padding, each at its measured width, all
        // aligned to the top padding.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // The scroll is clamped again because a shorter content or a wider view can leave scrollX
        // beyond the new maxScroll.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int maxScroll() {
        // Content plus padding minus the view width, never below 0: 300 px of content, 20 px of
        // padding and a 200 px view give 120; a 400 px view gives 0, so the row does not scroll.
        return Math.max(0, mContentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    private int clampScroll(int scrollX) {
        return Math.max(0, Math.min(scrollX, maxScroll()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Stops the parent from taking over the gesture, so a horizontal drag stays with this
            // row.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the fling runs; each frame applies the clamped
        // position and asks for the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clampScroll(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A negative direction means toward the start, which is possible only when scrollX is
        // above 0.
        return direction < 0 ? getScrollX() > 0 : getScrollX() < maxScroll();
    }
}
