package pt.iol.tvi24.android.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles under a ViewPager, one per page; the current page's circle is filled. The
 * indicator listens to the pager itself and passes every page event on to the listener given to
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float radius;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float pageOffset;

    /**
     * Redraws when the pager's adapter gains or loses pages.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults until the setters are called: 3 dp circles with a 1 dp light grey outline, a
        // white current page and see-through other pages.
        radius = dp(3);
        paintPage.setStyle(Paint.Style.FILL);
        paintPage.setColor(Color.TRANSPARENT);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(0xFFDDDDDD);
        paintStroke.setStrokeWidth(dp(1));
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.WHITE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Follows this pager from now on, starting at its current page. Calling it again, with the
     * same or another pager, re-reads the page count.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        viewPager = view;
        adapter = view != null ? view.getAdapter() : null;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            currentPage = viewPager.getCurrentItem();
        } else {
            currentPage = 0;
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * The listener that gets the pager's page events through this indicator.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Outline width of every circle, in pixels.
     */
    public void setStrokeWidth(float strokeWidth) {
        paintStroke.setStrokeWidth(strokeWidth);
        requestLayout();
        invalidate();
    }

    /**
     * Outline colour of every circle.
     */
    public void setStrokeColor(int strokeColor) {
        paintStroke.setColor(strokeColor);
        invalidate();
    }

    /**
     * Colour of the current page's circle.
     */
    public void setFillColor(int fillColor) {
        paintFill.setColor(fillColor);
        invalidate();
    }

    /**
     * Inside colour of the other pages' circles.
     */
    public void setPageColor(int pageColor) {
        paintPage.setColor(pageColor);
        invalidate();
    }

    /**
     * Circle radius, in pixels.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        float stroke = paintStroke.getStrokeWidth();
        // Circles sit one radius apart: n circles take n diameters plus n - 1 radii.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * radius + Math.max(0, count - 1) * radius + stroke);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 3 * radius;
        float rowWidth = count * 2 * radius + (count - 1) * radius;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The row is centred in the space left by the padding.
        float left = getPaddingLeft() + (innerWidth - rowWidth) / 2f + radius;
        float cy = getPaddingTop() + innerHeight / 2f;

        float pageRadius = radius;
        if (paintStroke.getStrokeWidth() > 0) {
            pageRadius -= paintStroke.getStrokeWidth() / 2f;
        }
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            if (paintPage.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageRadius, paintPage);
            }
            if (pageRadius != radius) {
                canvas.drawCircle(cx, cy, radius, paintStroke);
            }
        }

        // The filled circle slides towards the next page while a swipe is under way.
        int page = Math.min(currentPage, count - 1);
        float cx = left + (page + pageOffset) * step;
        canvas.drawCircle(cx, cy, radius, paintFill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            currentPage = viewPager.getCurrentItem();
            pageOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
