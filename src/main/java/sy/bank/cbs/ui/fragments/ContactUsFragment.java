/*
 * Shows contact details and a feedback form. Taps on the phone, website and video-channel rows
 * open the dialer or a viewer with values read from string resources, and the send button
 * validates the four form fields before posting them to send-feedback. The bottom-sheet dialog
 * shows while that request runs; on success the server message appears as a toast and the screen
 * navigates up, while errors leave the form as it was.
 */
package sy.bank.cbs.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sy.bank.cbs.R;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.Widgets.CustomTextWatcher;
import sy.bank.cbs.ui.activities.ParentActivity;

public class ContactUsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ContactUsFragment_TAG";
    private TextView mTvPhone;
    private TextView mTvSecondPhone;
    private TextView mTvWebsite;
    private TextView mTvYoutube;
    private EditText mEtName;
    private EditText mEtEmail;
    private EditText mEtSubject;
    private EditText mEtMessage;
    private TextInputLayout mTiName;
    private TextInputLayout mTiEmail;
    private TextInputLayout mTiSubject;
    private TextInputLayout mTiMessage;
    private Button mBtnSend;
    /**
     * Loading sheet passed to DataLoader for the feedback request.
     */
    private BottomSheetDialog mProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((ParentActivity) getActivity()).setSupportActionBar(toolbar);
        ((ParentActivity) getActivity()).getSupportActionBar().setTitle("");
        ((ParentActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTvPhone = view.findViewById(R.id.tv_phone);
        mTvSecondPhone = view.findViewById(R.id.tv_second_phone);
        mTvWebsite = view.findViewById(R.id.tv_website);
        mTvYoutube = view.findViewById(R.id.tv_youtube);

        mTiName = view.findViewById(R.id.ti_name);
        mTiEmail = view.findViewById(R.id.ti_email);
        mTiSubject = view.findViewById(R.id.ti_subject);
        mTiMessage = view.findViewById(R.id.ti_message);

        mEtName = view.findViewById(R.id.et_name);
        mEtEmail = view.findViewById(R.id.et_email);
        mEtSubject = view.findViewById(R.id.et_subject);
        mEtMessage = view.findViewById(R.id.et_message);

        mBtnSend = view.findViewById(R.id.btn_send);

        mProgress = new BottomSheetDialog(getActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        mEtName.addTextChangedListener(new CustomTextWatcher(mTiName));
        mEtEmail.addTextChangedListener(new CustomTextWatcher(mTiEmail));
        mEtSubject.addTextChangedListener(new CustomTextWatcher(mTiSubject));
        mEtMessage.addTextChangedListener(new CustomTextWatcher(mTiMessage));

        mTvPhone.setOnClickListener(this);
        mTvSecondPhone.setOnClickListener(this);
        mTvWebsite.setOnClickListener(this);
        mTvYoutube.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
    }

    /**
     * Checks fields in a fixed order and flags only the first failure: name, email, subject and
     * message must be non-empty, and only then is the email matched against the pattern. So an
     * empty subject with a bad email shows the subject error alone.
     */
    private Boolean validateInputs(String name, String email, String subject, String message) {
        String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        Boolean valid = false;

        if (name.length() == 0) {
            mTiName.setError(this.getResources().getString(R.string.error_required));
        } else if (email.length() == 0) {
            mTiEmail.setError(this.getResources().getString(R.string.error_required));
        } else if (subject.length() == 0) {
            mTiSubject.setError(this.getResources().getString(R.string.error_required));
        } else if (message.length() == 0) {
            mTiMessage.setError(this.getResources().getString(R.string.error_required));
        } else if (!matcher.matches()) {
            mTiEmail.setError(this.getResources().getString(R.string.invalid_mail));
        } else {
            valid = true;
        }

        return valid;
    }

    private void sendFeedback() {
        // Values are trimmed first, so whitespace-only fields fail the required check and the
        // request sends trimmed text.
        String name = mEtName.getText().toString().trim();
        String email = mEtEmail.getText().toString().trim();
        String subject = mEtSubject.getText().toString().trim();
        String message = mEtMessage.getText().toString().trim();

        if (validateInputs(name, email, subject, message)) {
            // Posted only when validation passes; the result goes to SendFeedbackHandler.
            String url = WebConfiguration.getUserServer() + "send-feedback";
            Map<String, String> params = WebServiceParams.getSendFeedbackParams(name, email, subject, message);
            DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                    new SendFeedbackHandler(), mProgress, params, Request.Method.POST, TAG);
        }
    }

    private void openWebsite(Uri uri) {
        // ACTION_VIEW with the given URI lets the system pick the app that handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    private void makeCall(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in from "tel:" plus the phone
        // string; the user still places the call.
        String dial = "tel:" + phone;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(dial));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Each row reads its target from string resources at tap time; the send button runs
        // validation and then the request.
        switch (v.getId()) {
            case R.id.tv_phone:
                makeCall(this.getResources().getString(R.string.phone));
                break;
            case R.id.tv_second_phone:
                makeCall(this.getResources().getString(R.string.second_phone));
                break;
            case R.id.tv_website:
                openWebsite(Uri.parse(this.getResources().getString(R.string.website)));
                break;
            case R.id.tv_youtube:
                openWebsite(Uri.parse(this.getResources().getString(R.string.youtube)));
                break;
            case R.id.btn_send:
                sendFeedback();
                break;
        }
    }

    private class SendFeedbackHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {
            // Shows the server message, then pops this screen off the navigation stack.
            Utils.showToast(getActivity(), message);
            NavHostFragment.findNavController(ContactUsFragment.this)
                    .navigateUp();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // Server errors and load failures show a dialog and keep the form's input, so the user
            // can send again.
            Utils.showDialog(getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            Utils.showDialog(getActivity(), errorId);
        }
    }
}
