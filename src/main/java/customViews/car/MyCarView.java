/*
 * A selectable car option. The constructor inflates a child layout, reads an initial selected flag
 * and a car name from XML, and paints the check icon, border and text colour to match. setSelected
 * and isSelected work on this class's own flag without calling the View versions, so the look
 * follows only calls made through this class.
 */
package customViews.car;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixridex.a4f3client.R;

public class MyCarView extends FrameLayout {
    private boolean isSelected;
    private ImageView iv_check;
    private TextView tv_car;
    private RelativeLayout root;
    private String carName;

    public MyCarView(@NonNull Context context) {
        this(context, null);
    }

    public MyCarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.root_car_type, null);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyCarView, 0, 0);
        // The car name stays null when unset.
        isSelected = ta.getBoolean(R.styleable.MyCarView_carSelected, false);
        carName = ta.getString(R.styleable.MyCarView_carName);
        ta.recycle();

        root = (RelativeLayout) view.findViewById(R.id.root);
        iv_check = (ImageView) view.findViewById(R.id.iv_check);
        tv_car = (TextView) view.findViewById(R.id.tv_car);
        tv_car.setText(carName);

        // The three child views must be found before this call, because invalidateViews touches
        // all of them.
        invalidateViews();
        addView(view);
    }

    /**
     * Both branches set the same icon, background and text colour, so each repaint fully replaces
     * the previous look.
     */
    private void invalidateViews() {
        if (isSelected) {
            iv_check.setImageResource(R.drawable.ic_check_on);
            root.setBackgroundResource(R.drawable.round_border_car_seleted);
            tv_car.setTextColor(getResources().getColor(R.color.textColorBlack));
        } else {
            iv_check.setImageResource(R.drawable.ic_check_off);
            root.setBackgroundResource(R.drawable.round_border_car_unseleted);
            tv_car.setTextColor(getResources().getColor(R.color.textColorGray));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        invalidateViews();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public String getCarName() {
        return carName;
    }
}
