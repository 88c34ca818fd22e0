/*
 * An abstract AdapterView base whose item clicks go to its own OnItemClickListener type, which
 * receives this view as the parent. When that listener is unset, clicks fall back to AdapterView's
 * normal handling. getCount reads the adapter and gives 0 without one.
 */
package creative.photo.video.tools.audiovideocutter.splashexit.horizontalgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * AdapterView whose item clicks go to its own OnItemClickListener, which receives this view as
 * the parent. TwoWayGridView builds on it.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends AdapterView<T> {

    /**
     * Called when an item of the view has been tapped.
     */
    public interface OnItemClickListener {
        /**
         * The position is the item's index in the adapter, and id is the adapter's id for that
         * item.
         */
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    /**
     * This listener is separate from AdapterView's own click listener, which is used only when
     * this one is unset.
     */
    private OnItemClickListener mOnItemClickListener;

    public TwoWayAdapterView(Context context) {
        super(context);
    }

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Calls the listener set with setOnItemClickListener(OnItemClickListener), if any.
     *
     * @return true when a listener was called
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // The click sound plays before the listener runs, matching AdapterView's own click
        // handling.
        if (mOnItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        // With no listener of this type, AdapterView's own handling runs and its result is
        // returned.
        return super.performItemClick(view, position, id);
    }

    @Override
    public int getCount() {
        T adapter = getAdapter();
        // Without an adapter the count is 0, so no items are laid out.
        return adapter == null ? 0 : adapter.getCount();
    }
}
