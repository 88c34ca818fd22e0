/*
 * A horizontal range bar drawn as two thumb bitmaps with a blue rectangle spanning them. The user
 * can drag either thumb, or drag the window between the thumbs sideways. Every change clamps the
 * thumbs to the track between the left thumb's width and viewWidth minus the right thumb's width,
 * keeping them at least minwindow pixels apart. It then converts the positions to 0–100
 * percentages and reports them to the listener. All geometry comes from viewWidth, so setViewWidth
 * must run before temp() and the position setters.
 */
package com.dorsalia.rangeseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import creative.photo.video.tools.audiovideocutter.R;

public class WindowedSeekBar extends ImageView {
	/**
	 * Action code passed to the listener: 0 after down, 1 after move, 2 after up or cancel; it
	 * starts at 3.
	 */
	int actionVal = 3;
    /**
     * Last touch point of a window drag; it is updated on each applied step, so dx and dy are
     * per-event deltas.
     */
    float x1,x2;
    float y1, y2;
    float dx, dy;

	/**
	 * thumblX is the right edge of the left thumb, which is drawn at thumblX minus its width.
	 * thumbrX is the left edge of the right thumb.
	 */
	private int thumblX, thumbrX;
	/**
	 * selectedThumb is 0 for none, 1 for left and 2 for right. offset is the gap between the touch
	 * point and the grabbed thumb's edge, so the thumb keeps its grip point while dragged.
	 */
	private int offset, selectedThumb;
	/**
	 * Percent positions along the track, refreshed by calculateThumbValue only when a listener is
	 * set.
	 */
	private int thumb1Value, thumb2Value;
	private SeekBarChangeListener scl;
	@NonNull private Paint paint = new Paint();
    private String TAG = getClass().getSimpleName();

	private Bitmap thumbl = BitmapFactory.decodeResource(getResources(), R.drawable.videorange_leftthumb);
	private Bitmap thumbr = BitmapFactory.decodeResource(getResources(),	R.drawable.videorange_rightthumb);
	int seekDuration;
	/**
	 * Set from outside; the measured width of the view is never used for geometry.
	 */
	public int viewWidth = 0;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * With viewWidth 600 and a 40 px left thumb, the left thumb is drawn from x 0 and the right
	 * thumb starts at 300. getLayoutParams must already be non-null.
	 */
	private void init() {
		if (thumbl.getHeight() > getHeight()) {
			getLayoutParams().height = thumbl.getHeight();
		}
		getLayoutParams().width = getViewWidth();
        thumblX = thumbl.getWidth();
        thumbrX = getViewWidth() / 2;
        invalidate();
	}

	public WindowedSeekBar(Context context) {
		super(context);
	}

	public WindowedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public WindowedSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSeekBarChangeListener(SeekBarChangeListener scl) {
		this.scl = scl;
	}

	/**
	 * The rectangle runs from the left thumb's left edge to the right thumb's right edge, under
	 * both thumbs. The closing invalidate schedules another draw, so the view redraws
	 * continuously.
	 */
	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		super.onDraw(canvas);
        Paint mShadow = new Paint();
        int shadowColor = Color.parseColor("#006de4");
        mShadow.setAntiAlias(true);
        mShadow.setColor(shadowColor);

        canvas.drawRect(new Rect(thumblX-thumbl.getWidth(),0,thumbrX+thumbr.getWidth(),thumbl.getHeight()), mShadow);
		canvas.drawBitmap(thumbl, thumblX - thumbl.getWidth(), 0, paint);
		canvas.drawBitmap(thumbr, thumbrX, 0, paint);
        invalidate();

	}

    /**
     * Minimum pixel gap between the thumbs, set by setMinRange; it is 0 until then.
     */
    private int minwindow = 0;

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {

        int X2 = 0, Y2 = 0;

		int mx = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            // For example, with thumblX 120 a touch at 100 gives offset -20; moving to 150 puts
            // thumblX at 170. The right thumb's hit area uses the left thumb's width. A touch
            // outside both areas leaves selectedThumb at the 0 set by the previous up or cancel.
            if (mx >= (thumblX - thumbl.getWidth()) && mx <= thumblX) {
                selectedThumb = 1;
                offset = mx - thumblX;
            } else if (mx >= thumbrX
                    && mx <= (thumbrX + thumbl.getWidth())) {
                selectedThumb = 2;
                offset = thumbrX - mx;
            }
            x1 = event.getX();
            y1 = event.getY();
            actionVal = 0;
            break;

		case MotionEvent.ACTION_UP:
			selectedThumb = 0;
			actionVal = 2;
			if (scl != null) {
				scl.SeekBarStop(actionVal);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// The left thumb is clamped at once here and again, with the other rules, after the
			// switch.
			if (selectedThumb == 1) {
                thumblX = mx - offset;
                if (thumblX < thumbl.getWidth()) {
                    thumblX = thumbl.getWidth();
                }
			} else if (selectedThumb == 2) {
				thumbrX = offset + mx;
			} else {
                // A drag that starts between the thumbs moves both thumbs together, and only when
                // the horizontal delta exceeds the vertical one.
                if (mx > thumblX && mx < thumbrX) {
                X2 = (int)event.getX();
                Y2 = (int)event.getY();

                dx = X2 - x1;
                dy = Y2 - y1;

                //Use dx and dy to determine the direction...
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        // Moving right is allowed only while the right value from the previous
                        // report is below 100.
                        if (thumb2Value < 100) {
                            thumblX = (int) (thumblX + dx);
                            thumbrX = (int) (thumbrX + dx);
                            x1 = X2;
                            y1 = Y2;


                        // keep the window inside the bar and at least minwindow wide
                                 if (thumbrX > getViewWidth() - thumbr.getWidth()) {
                                    // For example, with viewWidth 600 and a 40 px right thumb,
                                    // thumbrX 570 overshoots 560 by 10, so both thumbs move back
                                    // 10 and the window width is kept.
                                    thumblX -= thumbrX - (getViewWidth() - thumbr.getWidth());
                                    thumbrX = getViewWidth()- thumbr.getWidth();
                                }
                                if (thumbrX <= thumbl.getWidth() + 1 + minwindow) {
                                    thumbrX = thumbl.getWidth() + 1 + minwindow;
                                }
                                if (thumbrX <= thumblX + minwindow) {
                                    thumblX = thumbrX - 1 - minwindow;
                                }
                            }
                        }
                    else{
                        // Moving left is allowed only while the previous left value is above 0.
                        // Overshoot past the left end pushes the right thumb by the same amount.
                        if (thumb1Value > 0) {

                            thumblX = (int) (thumblX + dx);
                            thumbrX = (int) (thumbrX + dx);
                            x1 = X2;
                            y1 = Y2;

                                    if (thumblX < thumbl.getWidth()) {
                                        thumbrX += thumbl.getWidth() - thumblX;
                                        thumblX = thumbl.getWidth();
                                    }
                                        if (thumblX >= getViewWidth() - (thumbr.getWidth() + minwindow)) {
                                            thumblX = getViewWidth() - (thumbr.getWidth() + minwindow);
                                        }
                                        if (thumblX > thumbrX - minwindow) {
                                            thumbrX = thumblX + 1 + minwindow;
                                        }
                                    }
                                }
                    }
                }
            }
            // Set on every move, even when nothing was moved.
            actionVal = 1;
			break;
		case MotionEvent.ACTION_CANCEL:
			selectedThumb = 0;
			actionVal = 2;
			if (scl != null) {
				scl.SeekBarStop(actionVal);
			}
			break;
		}

		// After the switch only the dragged thumb is clamped. If it gets closer than minwindow to
		// the other thumb, the other thumb is pushed away rather than the dragged one stopped.
		if (selectedThumb == 2) {
            if (thumbrX > getViewWidth() - thumbr.getWidth()) {
                thumbrX = getViewWidth() - thumbr.getWidth();
            }
            if (thumbrX <= thumbl.getWidth() + 1 + minwindow) {
                thumbrX = thumbl.getWidth() + 1 + minwindow;
            }
            if (thumbrX <= thumblX + minwindow) {
                thumblX = thumbrX - 1 - minwindow;
            }
		} else if (selectedThumb == 1) {
            if (thumblX < thumbl.getWidth()) {
                thumblX = thumbl.getWidth();
            }
            if (thumblX >= getViewWidth() - (thumbr.getWidth() + minwindow)) {
                thumblX = getViewWidth() - (thumbr.getWidth() + minwindow);
            }
            if (thumblX > thumbrX - minwindow) {
                thumbrX = thumblX + 1 + minwindow;
            }

		}

		invalidate();
		// Without a listener the percentages are not recomputed.
		if (scl != null) {
			calculateThumbValue();
			scl.SeekBarValueChanged(thumb1Value, thumblX, thumb2Value, thumbrX, getViewWidth(), actionVal);
		}
		return true;
	}

	/**
	 * Integer percent of the track, truncated. With viewWidth 600 and both thumbs 40 px the track
	 * is 520: thumblX 300 gives 260*100/520 = 50, and thumbrX 560 gives 100.
	 */
	private void calculateThumbValue() {
		int width = getViewWidth() - (thumbl.getWidth() + thumbr.getWidth());
		thumb1Value = ((thumblX - thumbl.getWidth()) * 100) / width;
		thumb2Value = ((thumbrX - thumbl.getWidth()) * 100) / width;
	}

    /**
     * leftVal is a percent of the track turned into pixels; a 520 px track and leftVal 10 give
     * minwindow 52. The right thumb is clamped first, then the left, so the new gap is enforced
     * both ways.
     */
    public void setMinRange(double leftVal) {

        seekDuration = getViewWidth() - (thumbl.getWidth() + thumbr.getWidth());
        minwindow = (int) (seekDuration * leftVal / 100);

        if (thumbrX > getViewWidth() - thumbr.getWidth()) {
            thumbrX = getViewWidth() - thumbr.getWidth();
        }
        if (thumbrX <= thumbl.getWidth() + 1 + minwindow) {
            thumbrX = thumbl.getWidth() + 1 + minwindow;
        }
        if (thumbrX <= thumblX + minwindow) {
            thumblX = thumbrX - 1 - minwindow;
        }

            if (thumblX < thumbl.getWidth()) {
                thumblX = thumbl.getWidth();
            }
            if (thumblX >= getViewWidth() - (thumbr.getWidth() + minwindow)) {
                thumblX = getViewWidth() - (thumbr.getWidth() + minwindow);
            }
            if (thumblX > thumbrX - minwindow) {
                thumbrX = thumblX + 1 + minwindow;

        }
        invalidate();
        if (scl != null) {
            calculateThumbValue();
            scl.SeekBarValueChanged(thumb1Value, thumblX, thumb2Value, thumbrX, getViewWidth(), actionVal);
        }
    }

	/**
	 * Values below 100 are raised by one before scaling. With a 520 px track and a 40 px left
	 * thumb, 50 becomes 51, giving 265 + 40 = 305. If the result is too close to the left thumb,
	 * the left thumb is moved instead.
	 */
	public void setRightThumb(double rightVal) {
        if (rightVal < 100)
            rightVal++;
        seekDuration = getViewWidth()
                - (thumbl.getWidth() + thumbr.getWidth());
        thumbrX = (int) (seekDuration * rightVal / 100);
        thumbrX += thumbl.getWidth();
        if (thumbrX > getViewWidth() - thumbr.getWidth()) {
            thumbrX = getViewWidth() - thumbr.getWidth();
        }
        if (thumbrX <= thumbl.getWidth() + 1 + minwindow) {
            thumbrX = thumbl.getWidth() + 1 + minwindow;
        }
        if (thumbrX <= thumblX + minwindow) {
            thumblX = thumbrX - 1 - minwindow;
        }
		invalidate();
		if (scl != null) {
			calculateThumbValue();
			scl.SeekBarValueChanged(thumb1Value, thumblX, thumb2Value, thumbrX, getViewWidth(), actionVal);
		}
	}

	/**
	 * Clamps mirror the left-thumb drag: not before the track start, not past the end minus
	 * minwindow, and the right thumb is pushed if the gap is too small.
	 */
	public void setLeftThumb(double leftVal) {
        if (leftVal < 100)
            leftVal++;
        seekDuration = getViewWidth()
                - (thumbl.getWidth() + thumbr.getWidth());
        // Same scaling as the right thumb: 50 becomes 51, giving 255 + 50 = 305.
        thumblX = (int) (seekDuration * leftVal / 100);
        thumblX += thumbl.getWidth();
        if (thumblX < thumbl.getWidth()) {
            thumblX = thumbl.getWidth();
        }
        if (thumblX >= getViewWidth() - (thumbr.getWidth() + minwindow)) {
            thumblX = getViewWidth() - (thumbr.getWidth() + minwindow);
        }
        if (thumblX > thumbrX - minwindow) {
            thumbrX = thumblX + 1 + minwindow;
        }
		invalidate();
		if (scl != null) {
			calculateThumbValue();
			scl.SeekBarValueChanged(thumb1Value, thumblX, thumb2Value, thumbrX, getViewWidth(), actionVal);
		}
	}

	/**
	 * Neither redraws nor relayouts; later calls to temp() or the setters pick up the new width.
	 */
	public void setViewWidth(int w) {
		this.viewWidth = w;
	}

	public int getViewWidth(){
		return viewWidth;
	}

	public void temp(){
		init();
	}


	/**
	 * SeekBarValueChanged receives both percentages, both pixel positions, the view width and the
	 * action code. SeekBarStop fires on up or cancel with action 2.
	 */
	public interface SeekBarChangeListener {
		void SeekBarValueChanged(int leftThumb, int leftThumbx, int rightThumb, int rightThumbx, int viewWidth, int action);

		void SeekBarStop(int action);
	}

}
