/*
 * Static UI helpers for dialogs, toasts and bottom-sheet progress dialogs. The int overloads
 * resolve a string resource, then reuse the String versions where they exist.
 * showConfirmationDialog builds and shows a one-time-code entry dialog and hands it back, so
 * callers can attach their own handling.
 */
package sy.bank.cbs.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import sy.bank.cbs.R;
import sy.bank.cbs.ui.Widgets.CustomTextWatcher;

public class Utils {

    /**
     * The OK button's listener is empty; the dialog closes only through the button's default
     * dismissal.
     */
    public static void showDialog(Activity activity, String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setMessage(message).
                        setPositiveButton(activity.getString(R.string.dialog_error_ok),
                                (dialog, which) -> {

                                });
        builder.show();
    }

    /**
     * title_id is a string resource id for the heading. The Continue button gets a null listener
     * here, so callers handle it on the returned dialog. The dialog is shown before it is
     * returned, since AlertDialog.getButton gives null until then.
     */
    public static AlertDialog showConfirmationDialog(Activity activity, int title_id) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        AlertDialog mAlertDialog = builder.create();
        View mView = activity.getLayoutInflater().inflate(R.layout.dialog_otp, null);

        TextView tv_title = mView.findViewById(R.id.tv_title);

        tv_title.setText(title_id);

        TextInputLayout ti_otp = mView.findViewById(R.id.ti_otp);
        EditText et_otp = mView.findViewById(R.id.et_otp);
        // The watcher is given the surrounding TextInputLayout, not the EditText, so it can act on
        // the layout as the text changes.
        et_otp.addTextChangedListener(new CustomTextWatcher(ti_otp));

        mAlertDialog.setView(mView);
        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.btn_continue_txt), null, null);
        mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.btn_cancel), (dialog, which) -> {
            mAlertDialog.dismiss();

        });

        // Both flags are set so Back and outside touches cannot close the dialog, leaving Continue
        // and Cancel as the only exits.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);

        mAlertDialog.show();
        return mAlertDialog;
    }

    public static void showDialog(Activity activity, int message_id) {
        showDialog(activity, activity.getString(message_id));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int message_id) {
        Toast.makeText(context, message_id, Toast.LENGTH_LONG).show();
    }

    /**
     * Null and already-showing checks make repeated or dialog-less calls harmless. Cancelable
     * false keeps the user from dismissing it during a request.
     */
    public static void showProgress(BottomSheetDialog progress) {
        if (progress != null && !progress.isShowing()) {
            progress.setCancelable(false);
            progress.show();
        }
    }

    /**
     * Also safe to call with null or with a dialog already hidden.
     */
    public static void dismissProgress(BottomSheetDialog progress) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
