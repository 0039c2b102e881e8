/*
 * Shows a full-screen dialog, styled to slide up from the bottom, for editing a free-text
 * description. The field starts with the text given to the constructor. Confirm sends the trimmed
 * text to OnExtraDescriptionListener and closes the dialog, while close dismisses without any
 * callback.
 */
package addOrder.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixridex.a4f3client.R;

public class ExtraDescriptionDialog extends Dialog {
    private final String extraDescription;
    private final OnExtraDescriptionListener listener;

    public interface OnExtraDescriptionListener {
        void onChangedExtraDescription(String description);
    }

    public ExtraDescriptionDialog(@NonNull Context context, String extraDescription, OnExtraDescriptionListener listener) {
        super(context, R.style.FullScreenDialog_BottomToUp);

        this.extraDescription = extraDescription;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_extra_description_);

        // The keyboard is asked to show when the dialog opens, and the window resizes around it.
        // This is skipped when getWindow returns null.
        Window window = getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        init();
    }

    private void init() {
        findViewById(R.id.close_btn).setOnClickListener(view -> dismiss());

        EditText description = findViewById(R.id.description);
        description.setText(extraDescription);

        findViewById(R.id.confirm_btn).setOnClickListener(view -> {
            // The listener is used without a null check, so a listener must be supplied. The text
            // is trimmed first, so leading or trailing blanks never reach the caller.
            listener.onChangedExtraDescription(description.getText().toString().trim());
            dismiss();
        });
    }
}
