/*
 * Shows a full-screen dialog, styled to slide up from the bottom, with one text field filled with
 * the destination given to the constructor. The confirm button passes the trimmed text to the
 * OnDestinationListener and then closes the dialog. The close button only dismisses, so the
 * listener is never called.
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

public class DestinationAddressDialog extends Dialog {
    private String destination;
    private final OnDestinationListener listener;


    public DestinationAddressDialog(@NonNull Context context, String destination, OnDestinationListener listener) {
        super(context,R.style.FullScreenDialog_BottomToUp);
        this.destination = destination;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_moving_destination);

        // getWindow can return null, so the keyboard request and the resize-on-keyboard mode are
        // applied only when a window exists.
        Window window = getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        init();
    }

    private void init() {
        EditText et_destination = findViewById(R.id.et_destination);
        et_destination.setText(destination);

        findViewById(R.id.close_btn).setOnClickListener(view -> dismiss());

        findViewById(R.id.confirm_btn).setOnClickListener(view -> {
            // The listener is called without a null check, so the constructor needs a non-null
            // listener. Trimming means input of only spaces arrives as an empty string.
            listener.onChangedDestination(et_destination.getText().toString().trim());
            dismiss();
        });
    }

    public interface OnDestinationListener {
        void onChangedDestination(String destination);
    }

}
