/*
 * Feeds a horizontal RecyclerView with string values, each drawn in a TextView of fixed width
 * built in code. The adapter keeps its own copy of the values. swapData replaces that copy and
 * redraws every item. getItemValue lets callers read the value at a snapped position without
 * risking an index error.
 */
package customViews.horizontal_wheel;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixridex.a4client.utils.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of MyWheelView's carousel, one centred text per item.
 */
public class WheelAdapter extends RecyclerView.Adapter<WheelAdapter.ViewHolder> {

    private final Context context;
    /**
     * Filled only by copying, so later edits to the caller's list do not reach the adapter;
     * getData hands out this live list itself, not a copy.
     */
    private final List<String> data = new ArrayList<>();

    public WheelAdapter(Context context, List<String> data) {
        this.context = context;
        this.data.addAll(data);
    }

    public void swapData(List<String> newData) {
        data.clear();
        data.addAll(newData);
        // A full refresh is used because the new list may differ in length and order from the old
        // one.
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return data;
    }

    /** The value at position, or null when the wheel is empty or the position is out of range. */
    public String getItemValue(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        // Every item is 56 dp wide and as tall as the wheel, so items sit at equal steps along the
        // strip.
        int width = Helper.convertDpToPixel(56);
        textView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Helper.getTypefaceRegular(context));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // No bounds check is needed here, because RecyclerView only binds positions below
        // getItemCount.
        holder.textView.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
