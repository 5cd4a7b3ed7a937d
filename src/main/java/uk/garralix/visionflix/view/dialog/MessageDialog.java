/*
 * Builds a titleless dialog whose layout is picked by DialogType. The message, success and fail
 * types each get a message text and a close button, while PROGRESS gets neither. The close button
 * dismisses by default, and the chained setters then fill in text, title and visibility.
 */
package uk.garralix.visionflix.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import uk.garralix.visionflix.R;
import uk.garralix.visionflix.common.enums.DialogType;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseTextView;

public class MessageDialog extends Dialog {

    private BaseTextView message;
    private BaseButton close;

    public MessageDialog(Context context, DialogType dialogType) {
        super(context);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        switch (dialogType) {
            case MESSAGE:
                setContentView(R.layout.dialog_message);
                message = findViewById(R.id.message);
                close = findViewById(R.id.close);
                break;
            // No message or close view is looked up here, so both fields stay null and the setters
            // below must not be called on a PROGRESS dialog.
            case PROGRESS:
                setContentView(R.layout.dialog_progress);
                break;
            case SUCCESS_MESSAGE:
                setContentView(R.layout.dialog_success_message);
                message = findViewById(R.id.message);
                close = findViewById(R.id.close);
                break;
            case FAIL_MESSAGE:
                setContentView(R.layout.dialog_fail_message);
                message = findViewById(R.id.message);
                close = findViewById(R.id.close);
                break;
        }

        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Skipped for PROGRESS, where close is null.
        if (close != null) {

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Takes a string resource id; each setter returns the dialog so calls can be chained.
     */
    public MessageDialog setMessage(int message) {
        this.message.setText(message);
        return this;
    }

    public MessageDialog setCloseButtonTitle(String title) {
        this.close.setText(title);
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message.setText(message);
        return this;
    }

    public MessageDialog setCloseVisibility(int visibility) {
        this.close.setVisibility(visibility);
        return this;
    }

    /**
     * Replaces the default dismiss listener, so the dialog then closes only if the new listener
     * dismisses it.
     */
    public void setCloseOnClickListener(View.OnClickListener listener) {
        this.close.setOnClickListener(listener);
    }
}
