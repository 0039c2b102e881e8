/*
 * Wraps a CarouselView in a titled frame that acts as a horizontal picker of string values.
 * Construction inflates the layout, fills the adapter with the strings "0" through "10", and shows
 * or hides the title based on the wheelTitle attribute. Later calls can replace the data, scroll
 * by index or by value, and read the value at the carousel's current position.
 */
package customViews.horizontal_wheel;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gtomato.android.ui.widget.CarouselView;
import com.ixridex.a4f3client.R;

import java.util.ArrayList;
import java.util.List;

public class MyWheelView extends FrameLayout {
    private CarouselView carouselView;
    private WheelAdapter adapter;
    public MyWheelView(@NonNull Context context) {
        this(context, null);
    }

    public MyWheelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        View view = inflate(context, R.layout.root_horizontal_wheel, null);
        TextView tv_title = view.findViewById(androidx.core.R.id.title);
        carouselView = view.findViewById(R.id.picker);
        ArrayList<String> list = new ArrayList<>();
        // The inclusive bound gives eleven default entries, "0" to "10", which stay until setData
        // replaces them.
        for (int i = 0; i <= 10; i++){
            list.add(String.valueOf(i));
        }
        adapter = new WheelAdapter(context, list);
        carouselView.setAdapter(adapter);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyWheelView, 0, 0);
        String title = ta.getString(R.styleable.MyWheelView_wheelTitle);
        // A missing or empty wheelTitle attribute hides the title with GONE, so it takes no space
        // in the layout.
        if (title==null || title.isEmpty()) {
            tv_title.setVisibility(GONE);
        } else {
            tv_title.setText(title);
        }
        ta.recycle();
        addView(view);
    }

    public void setData(List<String> data){
        adapter.swapData(data);
    }

    public CarouselView getCarouselView() {
        return carouselView;
    }

    public void scrollToPosition(int position){
        carouselView.getLayoutManager().scrollToPosition(position);
    }
    /**
     * Searches linearly for the first entry equal to value. With duplicates the lowest index wins,
     * and when nothing matches the wheel stays where it is.
     */
    public void scrollToPositionByValue(String value){
        int pos = -1;
        List<String> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            String s = data.get(i);
            if (s.equals(value)){
                pos = i;
                break;
            }
        }
        if (pos != -1) scrollToPosition(pos);
    }

    public String getSelectedItemValue(){
        // The position comes from the carousel and the text from the adapter's current data.
        return adapter.getItemValue(carouselView.getCurrentAdapterPosition());
    }
}
