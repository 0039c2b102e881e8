// Stand-in for com.gtomato.android.ui.widget.CarouselView (not served): a horizontal RecyclerView whose items
// snap to the centre. The centred item is the current one; when scrolling stops on a new item the listener
// hears the old one deselected and the new one selected.
package com.gtomato.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselView extends RecyclerView {

    public interface OnItemSelectedListener {
        void onItemSelected(CarouselView carouselView, int position, int adapterPosition, RecyclerView.Adapter adapter);

        void onItemDeselected(CarouselView carouselView, int position, int adapterPosition, RecyclerView.Adapter adapter);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private OnItemSelectedListener onItemSelectedListener;
    private int lastPosition = NO_POSITION;

    public CarouselView(@NonNull Context context) {
        this(context, null);
    }

    public CarouselView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    /** Adapter position of the item nearest the centre, or 0 before anything is laid out. */
    public int getCurrentAdapterPosition() {
        LayoutManager layoutManager = getLayoutManager();
        View centre = layoutManager == null ? null : snapHelper.findSnapView(layoutManager);
        if (centre == null) return lastPosition == NO_POSITION ? 0 : lastPosition;
        return getChildAdapterPosition(centre);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) return;
        int position = getCurrentAdapterPosition();
        if (position == lastPosition) return;
        if (onItemSelectedListener != null) {
            if (lastPosition != NO_POSITION)
                onItemSelectedListener.onItemDeselected(this, lastPosition, lastPosition, getAdapter());
            onItemSelectedListener.onItemSelected(this, position, position, getAdapter());
        }
        lastPosition = position;
    }
}
