/*
 * Wraps an Android Dialog built either from one of four layouts picked by an integer type or as a
 * full-screen dialog with a transparent background. Callers use getDialog to reach further views,
 * then call show and close. Only the message layout's close button is wired here.
 */
package uk.garralix.visionflix.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseTextView;

public class CustomDialogUtil {
    private Dialog dialog;
    private View dialogView;
    private BaseButton btn_send, btn_close;
    private BaseTextView lbl_text;
    private String text;

    /**
     * Type 0 uses the progress layout and shows title in lbl_text, and type 1 uses the message
     * layout with a close button. Types 2 and 3 only set the layout and leave its views for the
     * caller through getDialog; any other value leaves the dialog with no content view.
     */
    public CustomDialogUtil(Context context, String title, int type) {
        dialog = new Dialog(context);
        switch (type) {
            case 0:
                dialog.setContentView(R.layout.progress_dialog);
                lbl_text = dialog.findViewById(R.id.lbl_text);
                lbl_text.setText(title);
                break;
            case 1:
                dialog.setContentView(R.layout.dialog);
                btn_close = dialog.findViewById(R.id.btn_close);
                lbl_text = dialog.findViewById(R.id.lbl_text);
                lbl_text.setText(title);
                break;
            case 2:
                dialog.setContentView(R.layout.dialog_province);
                break;
            case 3:
                dialog.setContentView(R.layout.dialog_yes_no);
                break;
        }

        // btn_close is assigned only for type 1, so only that layout gets this listener.
        if (btn_close != null) {
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }

        this.text = title;
    }

    public CustomDialogUtil(Context context) {
        // The full-screen style and the transparent background let the layout fill the screen with
        // only its own drawable visible.
        dialog = new Dialog(context, R.style.FullScreenDialog);
        setTransparentBackground(true);
    }

    public void setTransparentBackground(boolean isTransparent) {
        if (isTransparent) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }

}
