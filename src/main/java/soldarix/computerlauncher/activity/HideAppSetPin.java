/*
 * Lets the user create or change the PIN stored under the hideAppPin preference key. The isSetPin
 * extra picks the mode and is true when absent. Set mode asks for a new PIN twice. Change mode
 * also shows an old-PIN field whose text must equal the stored value. Pressing done either saves
 * the PIN, toasts and closes, or marks the first empty field and toasts a reason.
 */
package soldarix.computerlauncher.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import soldarix.computerlauncher.R;

public class HideAppSetPin extends Activity {

    private EditText newPinField;
    private EditText confirmPinField;
    private EditText oldPinField;
    private boolean isSetPin;
    private SharedPreferences preferences;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_app_set_pin_layout);
        isSetPin = getIntent().getBooleanExtra("isSetPin", true);
        newPinField = (EditText) findViewById(R.id.et_enter_pin);
        confirmPinField = (EditText) findViewById(R.id.et_confirm_pin);
        oldPinField = (EditText) findViewById(R.id.et_enter_old_pin);
        TextView oldPinLabel = (TextView) findViewById(R.id.tv_old_pin);
        // The old-PIN views are only made visible here in change mode; in set mode they keep their
        // layout visibility and are never checked.
        if (!isSetPin) {
            oldPinLabel.setVisibility(View.VISIBLE);
            oldPinField.setVisibility(View.VISIBLE);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        findViewById(R.id.tv_done).setOnClickListener(new DoneClickListener());
        findViewById(R.id.iv_back).setOnClickListener(new PinBackClickListener());
    }

    class PinBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
        }
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isSetPin) {
                // Set mode needs both fields non-empty and equal; for example, "1234" and "1243"
                // fail and show "Pin doesn't match".
                if (!newPinField.getText().toString().isEmpty() && !confirmPinField.getText().toString().isEmpty() && newPinField.getText().toString().equals(confirmPinField.getText().toString())) {
                    savePin();
                    return;
                } else {
                    showPinError();
                    return;
                }
            } else if (oldPinField.getText().toString().isEmpty() || newPinField.getText().toString().isEmpty() || confirmPinField.getText().toString().isEmpty() || !oldPinField.getText().toString().equals(preferences.getString("hideAppPin", "")) || !newPinField.getText().toString().equals(confirmPinField.getText().toString())) {
                showPinError();
                return;
            } else {
                savePin();
                return;
            }
        }
    }

    /**
     * Both modes overwrite the same key, and only the toast text differs. apply writes in the
     * background, so finishing right away does not wait for the write.
     */
    private void savePin() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("hideAppPin", newPinField.getText().toString());
        editor.apply();
        Toast.makeText(this, isSetPin ? "Hide app pin setup successful" : "Hide app pin updated successfully", Toast.LENGTH_SHORT).show();
        finish();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    private void showPinError() {
        // Only the first empty field gets an error mark. In set mode the old field is hidden and
        // skipped.
        if (!isSetPin && oldPinField.getText().toString().isEmpty()) {
            oldPinField.setError("Empty");
        } else if (newPinField.getText().toString().isEmpty()) {
            newPinField.setError("Empty");
        } else if (confirmPinField.getText().toString().isEmpty()) {
            confirmPinField.setError("Empty");
        }
        // The message does not depend on which field was empty. For example, with a correct old
        // PIN, new "12" and an empty confirm field, the confirm field is marked "Empty" and the
        // toast says "New Pin doesn't match".
        String message;
        if (!isSetPin) {
            message = oldPinField.getText().toString().equals(preferences.getString("hideAppPin", "")) ? "New Pin doesn't match" : "Incorrect old Pin";
        } else {
            message = "Pin doesn't match";
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
