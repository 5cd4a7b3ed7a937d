package uk.garralix.visionflix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress indicator: an arc over a faint rim that turns at a steady speed for as
 * long as the view is shown. Callers only switch its visibility; a hidden wheel stops asking for
 * frames, and showing it again resumes the turn.
 */
public class ProgressWheel extends View {
    private static final int DEFAULT_SIZE_DP = 40;
    private static final int BAR_WIDTH_DP = 3;
    private static final float BAR_LENGTH_DEGREES = 270f;
    private static final float DEGREES_PER_SECOND = 270f;
    private static final int DEFAULT_BAR_COLOR = 0xFF3F51B5;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private float barWidth;
    private float startAngle = 0f;
    private long lastFrameTime = -1;

    public ProgressWheel(Context context) {
        super(context);

        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        barWidth = BAR_WIDTH_DP * getResources().getDisplayMetrics().density;

        int barColor = resolveAccentColor();

        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(barColor);

        // The rim is the bar color at a fifth of its opacity.
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(Color.argb(Color.alpha(barColor) / 5, Color.red(barColor), Color.green(barColor), Color.blue(barColor)));
    }

    /**
     * The theme's colorAccent when the theme has one, otherwise indigo.
     */
    private int resolveAccentColor() {
        int accentAttr = getResources().getIdentifier("colorAccent", "attr", getContext().getPackageName());
        if (accentAttr != 0) {
            TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{accentAttr});
            try {
                return typedArray.getColor(0, DEFAULT_BAR_COLOR);
            } catch (Exception e) {
                return DEFAULT_BAR_COLOR;
            } finally {
                typedArray.recycle();
            }
        }
        return DEFAULT_BAR_COLOR;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets the default size; an exact or bounded size is honoured.
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The circle is the largest square that fits inside the padding, centred, inset by half
        // the stroke so the bar is not clipped.
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(contentWidth, contentHeight);
        float left = getPaddingLeft() + (contentWidth - diameter) / 2f + barWidth / 2f;
        float top = getPaddingTop() + (contentHeight - diameter) / 2f + barWidth / 2f;
        circleBounds.set(left, top, left + diameter - barWidth, top + diameter - barWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (circleBounds.width() <= 0 || circleBounds.height() <= 0) {
            return;
        }

        // The step follows the time since the last frame, so the speed does not depend on the
        // frame rate.
        long now = SystemClock.uptimeMillis();
        if (lastFrameTime >= 0) {
            startAngle = (startAngle + (now - lastFrameTime) * DEGREES_PER_SECOND / 1000f) % 360f;
        }
        lastFrameTime = now;

        canvas.drawArc(circleBounds, 360f, 360f, false, rimPaint);
        canvas.drawArc(circleBounds, startAngle - 90f, BAR_LENGTH_DEGREES, false, barPaint);

        if (isShown()) {
            invalidate();
        } else {
            lastFrameTime = -1;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // A wheel shown again starts from where it stopped instead of jumping ahead by the time
        // it was hidden.
        if (visibility == VISIBLE) {
            lastFrameTime = -1;
            invalidate();
        }
    }
}
