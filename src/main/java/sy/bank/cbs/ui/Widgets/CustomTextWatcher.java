/*
 * Clears the error on a TextInputLayout as soon as the text of its field changes.
 */
package sy.bank.cbs.ui.Widgets;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * EditText Widget Custom watcher
 */

public class CustomTextWatcher implements TextWatcher {

    private TextInputLayout mInputLayout;

    public CustomTextWatcher(TextInputLayout inputLayout) {
        mInputLayout = inputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit; a later setError call turns error display back on.
        mInputLayout.setErrorEnabled(false);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
