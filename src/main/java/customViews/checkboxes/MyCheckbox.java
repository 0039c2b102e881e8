/*
 * A checkbox row built in code, with a title, an optional hint, a check icon and a picture that
 * switches between a selected and an unselected image URL loaded with Picasso. Tapping the inner
 * root toggles the state when clearing is allowed. Otherwise a tap only checks the box, and a tap
 * on a box that is already checked goes to the reselect listener. setChecked restyles the row and
 * then notifies the change listener and the container listener, in that order, on every call, even
 * when the state does not change. The selected image is prefetched as soon as it is set.
 */
package customViews.checkboxes;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixridex.a4f3client.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import com.ixridex.a4client.utils.Helper;

public class MyCheckbox extends FrameLayout {
    private final TextView titleTextView, hintTextView;
    private final ImageView checkImageView, imgImageView;
    private final AVLoadingIndicatorView loading;
    private OnCheckedChangedListener onCheckedChanged;
    private OnCheckedChangedForContainer onCheckedChangedForContainer;
    /**
     * canClearCheck defaults to false, so by default a tap can never uncheck the box; only
     * setChecked(false) from code does that.
     */
    private boolean isChecked, canClearCheck;
    private OnReselectListener onReselectListener;
    private String tagUnique;
    /**
     * url1 is shown when the box is checked and url2 when it is unchecked.
     */
    private String url1, url2;

    public boolean isChecked() {
        return isChecked;
    }

    public MyCheckbox(@NonNull Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        View view = inflate(context, R.layout.root_my_chackbox, null);

        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root);
        // The click listener sits on the inflated root, not on this frame, so taps are handled by
        // the child.
        root.setOnClickListener(v -> {
            if (canClearCheck)
                setChecked(isChecked ? false : true);
            else {
                if (!isChecked)
                    setChecked(true);
                else if (onReselectListener != null) {
                    onReselectListener.onReselect();
                }
            }
        });
        loading = (AVLoadingIndicatorView) view.findViewById(R.id.loading);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        hintTextView = (TextView) view.findViewById(R.id.hint);
        checkImageView = (ImageView) view.findViewById(R.id.iv_check);
        imgImageView = (ImageView) view.findViewById(R.id.img);
        addView(view);
    }

    public void setSelectedImage(String url) {
        url1 = url;
        cacheImage(url);
    }

    private void cacheImage(String url) {
        if (url != null && !url.isEmpty()) {
            // fetch() loads the image into Picasso's cache without a target, using the same resize
            // and centerInside as setImage, so the later display of the selected image can reuse
            // it.
            Picasso.get().load(url).resize(Helper.convertDpToPixel(80.0F), Helper.convertDpToPixel(80.0F)).centerInside().fetch();
        }
    }

    /**
     * Only stored, not prefetched; it takes effect on the next setChecked(false).
     */
    public void setUnSelectedImage(String url) {
        url2 = url;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        if (checked) {
            // Focus can be taken here because the constructor made the view focusable in touch
            // mode.
            requestFocus();
            titleTextView.setTextColor(getResources().getColor(R.color.textColorBlack));
            imgImageView.setBackgroundColor(getResources().getColor(R.color.colorGreen));
            setImage(url1);
            checkImageView.setImageResource(R.drawable.ic_check_on);
            titleTextView.setTypeface(Helper.getTypefaceMedium(getContext()));
        } else {
            titleTextView.setTextColor(getResources().getColor(R.color.colorDarkGray));
            imgImageView.setBackgroundColor(getResources().getColor(R.color.color2));
            setImage(url2);
            checkImageView.setImageResource(R.drawable.ic_check_off);
            titleTextView.setTypeface(Helper.getTypefaceRegular(getContext()));
        }
        // Both listeners run after the restyle, so they see the updated look.
        if (onCheckedChanged != null) {
            onCheckedChanged.onCheckedChanged(this, checked);
        }
        if (onCheckedChangedForContainer != null) {
            onCheckedChangedForContainer.onChanged(this, checked);
        }
    }

    /**
     * A null or empty URL leaves the current image in place. The loading indicator is hidden once
     * the load succeeds or fails.
     */
    private void setImage(String url) {
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).resize(Helper.convertDpToPixel(80.0F), Helper.convertDpToPixel(80.0F)).noFade().error(R.drawable.sana).centerInside().into(imgImageView, new Callback() {
                @Override
                public void onSuccess() {
                    loading.hide();
                }

                @Override
                public void onError(Exception e) {
                    loading.hide();
                }
            });
        }
    }

    public void setCanClearCheck(boolean canClearCheck) {
        this.canClearCheck = canClearCheck;
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setHint(String hint) {
        hintTextView.setText(hint);

        // The text is set first in either case; a null or empty hint then hides the view with GONE
        // so it takes no space.
        if (hint == null || hint.isEmpty())
            hintTextView.setVisibility(GONE);
        else
            hintTextView.setVisibility(VISIBLE);
    }

    public void setOnCheckedChanged(OnCheckedChangedListener onCheckedChanged) {
        this.onCheckedChanged = onCheckedChanged;
    }

    public String getTitle() {
        return titleTextView.getText().toString();
    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(MyCheckbox checkbox, boolean isChecked);
    }


    public String getTagUnique() {
        return tagUnique;
    }

    public void setTagUnique(String tagUnique) {
        this.tagUnique = tagUnique;
    }


    /**
     * A second, independent slot: both listeners can be set at once, and each setter replaces any
     * earlier listener in its own slot.
     */
    public interface OnCheckedChangedForContainer {
        void onChanged(MyCheckbox checkbox, boolean isChecked);
    }

    public void setOnCheckedChangedForContainer(OnCheckedChangedForContainer onCheckedChangedForContainer) {
        this.onCheckedChangedForContainer = onCheckedChangedForContainer;
    }

    public void setOnReselectListener(OnReselectListener onReselectListener) {
        this.onReselectListener = onReselectListener;
    }

    public interface OnReselectListener {
        void onReselect();
    }

}
