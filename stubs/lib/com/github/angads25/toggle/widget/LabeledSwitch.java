// Stand-in for com.github.angads25:toggle (not served): LabeledSwitch, a plain switch drawn as a rounded track with
// a round thumb and an ON/OFF label; a tap toggles it and tells the OnToggledListener.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int colorOn = Color.parseColor("#0F9D58");
    private final int colorOff = Color.parseColor("#9E9E9E");
    private final String labelOn = "ON";
    private final String labelOff = "OFF";
    private Typeface typeface;

    public LabeledSwitch(Context context) {
        super(context);
        init();
    }

    /**
     * The attribute set goes only to View, so on, colour and label attributes set in XML are
     * ignored here, while the library reads them.
     */
    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        isOn = !isOn;
        invalidate();
        if (onToggledListener != null) onToggledListener.onSwitched(this, isOn);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (72 * d), widthMeasureSpec), resolveSize((int) (32 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float r = h / 2f;
        rect.set(0, 0, w, h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isOn ? colorOn : colorOff);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float cx = isOn ? w - r : r;
        canvas.drawCircle(cx, r, r * 0.8f, paint);
        paint.setTextSize(h * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        String label = isOn ? labelOn : labelOff;
        float tx = isOn ? (w - 2 * r) / 2f : r * 2 + (w - 2 * r) / 2f;
        canvas.drawText(label, tx, r - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
