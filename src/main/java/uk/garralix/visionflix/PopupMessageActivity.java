/*
 * Shows push messages saved in preferences as a JSON string list, one at a time, with arrows to
 * move between them. loadOnline reads the list, shows the first entry and writes the list back
 * without that entry, so each opening consumes one message from storage. The arrows then step
 * through the list as it was loaded. loadOnline writes to lblMessage, so registerWidgets must have
 * run before it.
 */
package uk.garralix.visionflix;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import uk.garralix.visionflix.activity.BaseActivity;
import uk.garralix.visionflix.util.SharedPreferencesUtil;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseImageView;
import uk.garralix.visionflix.view.BaseTextView;

public class PopupMessageActivity extends BaseActivity {

    private BaseTextView lblMessage;
    private BaseButton btnOk;
    private BaseImageView imgLeftArrow;
    private BaseImageView imgRightArrow;
    private String message;
    private ArrayList<String> sharedPreferencesPopupMessages;
    /**
     * Index into popupMessages of the message on screen. The arrow handlers clamp it to the range
     * 0 through size-1.
     */
    private int messagePosition = 0;
    private ArrayList<String> popupMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_message);
    }

    @Override
    protected void registerWidgets() {
        lblMessage = findViewById(R.id.lbl_message);
        imgLeftArrow = findViewById(R.id.img_left_arrow);
        imgRightArrow = findViewById(R.id.img_right_arrow);
        btnOk = findViewById(R.id.btn_ok);
    }

    @Override
    public void loadOnline() {
        super.loadOnline();

        // With nothing saved, Gson returns null for the null string, so both lists stay null and
        // nothing is shown.
        popupMessages = new Gson().fromJson(SharedPreferencesUtil.loadString(getString
                        (R.string.shared_preferences_received_push_messsage),
                null), new TypeToken<ArrayList<String>>() {
        }.getType());
        // A copy: the shown message leaves what gets saved, while the arrows still walk every
        // message.
        sharedPreferencesPopupMessages = popupMessages == null ? null : new ArrayList<>(popupMessages);
        if (popupMessages != null && !popupMessages.isEmpty()) {
            // messagePosition is still 0 here, so the entry shown is the one removed from storage
            // just after.
            lblMessage.setText(popupMessages.get(messagePosition));
            removeAndSaveMessage(0);

        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousMessage();
            }
        });
        imgRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextMessage();
            }
        });
    }

    /**
     * Only ever called with 0. The whole remaining list is saved back, so removing the last
     * message stores [].
     */
    private void removeAndSaveMessage(int position) {
        sharedPreferencesPopupMessages.remove(position);
        SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_received_push_messsage), new Gson().toJson(sharedPreferencesPopupMessages));
    }

    /**
     * Stops at the last index, and extra taps leave messagePosition there. Without a stored queue
     * the arrows do nothing.
     */
    private void nextMessage() {
        // Example: with three messages at position 2, a tap raises the position to 3, which fails
        // the bounds test and is set back to 2. With an empty list the position ends at -1.
        if (popupMessages == null)
            return;
        messagePosition++;
        if (messagePosition < popupMessages.size()) {
            lblMessage.setText(popupMessages.get(messagePosition));
        } else {
            messagePosition = popupMessages.size() - 1;
        }
    }

    /**
     * Stops at index 0, and extra taps leave messagePosition there. Without a stored queue the
     * arrows do nothing.
     */
    private void previousMessage() {
        if (popupMessages == null)
            return;
        messagePosition--;
        if (messagePosition >= 0) {
            lblMessage.setText(popupMessages.get(messagePosition));
        } else {
            messagePosition = 0;
        }
    }
}
