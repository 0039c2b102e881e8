// Stand-in for com.iarcuschin SimpleRatingBar (not served): a plain placeholder of five stars drawn as
// dots, filled up to the rating (0..5, in whole and half steps as set); setRating/getRating as the library's.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SimpleRatingBar extends View {
    private static final int STARS = 5;
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    /**
     * The star count is fixed at five and XML attributes are not read here, while the library
     * takes the number of stars and the rating from its srb_ attributes.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        empty.setColor(Color.LTGRAY);
    }

    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(STARS, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        float r = Math.min(cell, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < STARS; i++) {
            float cx = cell * i + cell / 2f;
            canvas.drawCircle(cx, getHeight() / 2f, r, empty);
            float part = Math.max(0f, Math.min(1f, rating - i));
            if (part > 0f) {
                canvas.save();
                canvas.clipRect(cx - r, 0, cx - r + 2 * r * part, getHeight());
                canvas.drawCircle(cx, getHeight() / 2f, r, filled);
                canvas.restore();
            }
        }
    }
}
