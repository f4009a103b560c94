/*
 * Stand-in for the wearable support library's WearableListView (not served here): a vertical
 * RecyclerView whose rows start below an empty top region. A tap on a row calls the click
 * listener's onClick with that row's holder; a tap above the first row calls onTopEmptyRegionClick.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ClickListener mClickListener;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        // The first row starts a quarter of the screen down, leaving the top region to tap.
        int edge = getResources().getDisplayMetrics().heightPixels / 4;
        setPadding(0, edge, 0, edge);
        setClipToPadding(false);

        final GestureDetector detector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        onTap(e.getX(), e.getY());
                        return true;
                    }
                });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    private void onTap(float x, float y) {
        if (mClickListener == null) {
            return;
        }
        View row = findChildViewUnder(x, y);
        if (row != null) {
            mClickListener.onClick((ViewHolder) getChildViewHolder(row));
        } else if (getChildCount() == 0
                || (getChildAdapterPosition(getChildAt(0)) == 0 && y < getChildAt(0).getTop())) {
            mClickListener.onTopEmptyRegionClick();
        }
    }
}
