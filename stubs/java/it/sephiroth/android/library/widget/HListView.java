// Stand-in for it.sephiroth.android.library.widget.HListView of the HListView library (a horizontal
// ListView), which no registry serves. Only the members the app calls. Not a recycling list: it
// hosts a HorizontalScrollView whose row holds one view per adapter item, rebuilt whenever the
// adapter's data changes; a click on an enabled item goes to the OnItemClickListener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    private final HorizontalScrollView scrollView;
    private final LinearLayout row;
    private ListAdapter adapter;
    private int selectedPosition;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(row, new HorizontalScrollView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        selectedPosition = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        fillRow();
    }

    /** Scrolls so that the item at this position starts at the left edge. */
    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        scrollView.post(this::scrollToSelection);
    }

    private void scrollToSelection() {
        if (selectedPosition >= 0 && selectedPosition < row.getChildCount()) {
            scrollView.scrollTo(row.getChildAt(selectedPosition).getLeft(), 0);
        }
    }

    private void fillRow() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(position, null, row);
            if (adapter.isEnabled(position)) {
                // Sets the item view's own click listener, which replaces any listener the adapter
                // put on that view; the library instead detects item clicks from touches on the
                // list.
                item.setOnClickListener(v -> performItemClick(v, position, adapter.getItemId(position)));
            }
            row.addView(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        measureChild(scrollView, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                resolveSize(scrollView.getMeasuredWidth() + horizontalPadding, widthMeasureSpec),
                resolveSize(scrollView.getMeasuredHeight() + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scrollView.layout(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
    }
}
