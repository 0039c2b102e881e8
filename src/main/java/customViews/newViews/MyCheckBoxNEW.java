/*
 * A custom view that reads four drawables, a pixel size and an on flag from its XML attributes. It
 * then draws the selected or unselected drawable, placed by offsets that centre the desired
 * content box inside the view. updateContentBounds is the shared step: it rebuilds the title
 * layout and recomputes the offsets from getDesiredWidth/getDesiredHeight and the current view
 * size. It runs after construction setup and again from onSizeChanged. onMeasure asks for the same
 * desired size that updateContentBounds centres.
 */
package customViews.newViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.ixridex.a4f3client.R;

import com.ixridex.a4client.utils.Helper;

/**
 * Shows one of two image pairs chosen by isOn: selected/unselected and check/uncheck. Only the
 * selected or the unselected image, as isOn says, is positioned and drawn; all four affect the
 * measured width, and those two the height.
 */
public class MyCheckBoxNEW extends View {

    private Drawable imageSelected, imageUnselected;
    private Drawable imageCheck, imageUnCheck;
    private int imageSize;
    private CharSequence mDescription;
    private CharSequence mTitle;
    private int mSpacing;
    private TextPaint mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint mDescriptionPaint;
    private StaticLayout mTextLayout;
    private Point mTextOrigin = new Point(0,0);

    private boolean isOn;

    public MyCheckBoxNEW(Context context) {
        this(context, null);
    }

    public MyCheckBoxNEW(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCheckBoxNEW(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The constructor's defStyleAttr is passed in the defStyleRes position here, with 0 as the
        // default style attribute.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyCheckBoxNEW, 0, defStyleAttr);

        imageSelected = a.getDrawable(R.styleable.MyCheckBoxNEW_img_Selected);
        imageUnselected = a.getDrawable(R.styleable.MyCheckBoxNEW_img_unSelected);
        imageCheck = a.getDrawable(R.styleable.MyCheckBoxNEW_img_Check);
        imageUnCheck = a.getDrawable(R.styleable.MyCheckBoxNEW_img_unCheck);
        // The default is 80dp converted to pixels by Helper. This size is only used to rescale the
        // selected drawable, as a square.
        imageSize = a.getDimensionPixelSize(R.styleable.MyCheckBoxNEW_img_size, Helper.convertDpToPixel(80));

        isOn = a.getBoolean(R.styleable.MyCheckBoxNEW_isOn, false);
        // Only the pair that matches isOn is prepared here. The selected drawable is rescaled only
        // when isOn is true at construction; with isOn false it keeps its intrinsic size.
        if(isOn) {
            if(imageSelected != null)
                setSelectedImage();
            if(imageCheck != null)
                setCheckedImage();
        }else {
            if(imageUnselected != null)
                setUnselectedImage();
            if(imageUnCheck != null)
                setUnCheckedImage();
        }

        // The TypedArray is recycled only after every attribute above has been read; reading from
        // it afterwards is not allowed.
        a.recycle();
    }

    private void setUnCheckedImage() {
        updateContentBounds();
        invalidate();
    }

    private void setCheckedImage() {
        updateContentBounds();
        invalidate();
    }

    private void setUnselectedImage() {
        updateContentBounds();
        invalidate();
    }

    /**
     * imageSelected must be a BitmapDrawable, or the cast below throws ClassCastException. The
     * drawable is replaced by a new one wrapping a bitmap scaled to imageSize by imageSize, so
     * later intrinsic sizes and bounds come from the scaled copy.
     */
    private void setSelectedImage() {
        Bitmap bitmap = ((BitmapDrawable)imageSelected).getBitmap();
        imageSelected = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(bitmap,imageSize,imageSize,true));

        updateContentBounds();
        invalidate();
    }

    /**
     * Recomputes the title layout and the bounds of both main drawables. Its result depends on
     * getWidth()/getHeight(), which are 0 before layout. Calls made from the constructor therefore
     * give negative offsets, which onSizeChanged corrects once a real size is known.
     */
    private void updateContentBounds() {
        // Null is turned into an empty title so measureText and StaticLayout get a valid
        // CharSequence; an empty title measures 0 wide.
        if (mTitle == null)
            mTitle = "";
        float textWidth = mTitlePaint.measureText(mTitle, 0, mTitle.length());
        // The layout width is the title's own measured width, so the text fits on one line.
        mTextLayout = new StaticLayout(mTitle, mTitlePaint, (int)textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

        int contentWidth = getDesiredWidth();
        int contentHeight = getDesiredHeight();

        // Worked example: a view 200 px wide with a content width of 160 gives hPadding 20. Each
        // drawable's left edge is placed there, with the text and check widths counted in the 160.
        int hPadding = (getWidth() - contentWidth) / 2;
        int vPadding = (getHeight() - contentHeight) / 2;

        if (imageSelected != null)
            imageSelected.setBounds(hPadding, vPadding, hPadding + imageSelected.getIntrinsicWidth(), vPadding + imageSelected.getIntrinsicHeight());
        if (imageUnselected != null)
            imageUnselected.setBounds(hPadding, vPadding, hPadding + imageUnselected.getIntrinsicWidth(), vPadding + imageUnselected.getIntrinsicHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Bounds are recomputed only on a real size change, since the offsets depend only on the
        // view size and the desired content size.
        if (w != oldw || h != oldh)
            updateContentBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws with whatever bounds updateContentBounds last set. Toggling isOn needs those
        // bounds to be current already.
        Drawable image = isOn ? imageSelected : imageUnselected;
        if (image != null)
            image.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getDesiredWidth();
        int desiredHeight = getDesiredHeight();

        // resolveSize gives the spec size for EXACTLY, the smaller of desired and spec for
        // AT_MOST, and the desired size for UNSPECIFIED.
        int width = View.resolveSize(desiredWidth, widthMeasureSpec);
        int height = View.resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * The wider of the two main images, plus the title layout width, plus the wider of the two
     * check images. For example, 160 + 0 + 48 gives 208. Missing drawables count as 0.
     */
    private int getDesiredWidth() {
        int imageWidth = 0;
        if (imageSelected != null)
            imageWidth = imageSelected.getIntrinsicWidth();
        if (imageUnselected != null && (imageWidth < imageUnselected.getIntrinsicWidth())) {
            imageWidth = imageUnselected.getIntrinsicWidth();
        }
        int textWidth = mTextLayout == null ? 0 : mTextLayout.getWidth();
        int hCheckWidth = 0;
        if (imageCheck != null)
            hCheckWidth = imageCheck.getIntrinsicWidth();
        if (imageUnCheck != null && (hCheckWidth < imageUnCheck.getIntrinsicWidth())) {
            hCheckWidth = imageUnCheck.getIntrinsicWidth();
        }

        return imageWidth + textWidth + hCheckWidth;
    }

    /**
     * The height comes only from the taller main image. Text and check images do not add to it,
     * and with no main images it is 0.
     */
    private int getDesiredHeight() {
        int imageHeight = 0;
        if (imageSelected != null)
            imageHeight = imageSelected.getIntrinsicHeight();
        if (imageUnselected != null && (imageHeight < imageUnselected.getIntrinsicHeight())) {
            imageHeight = imageUnselected.getIntrinsicHeight();
        }
        return imageHeight;
    }

}
