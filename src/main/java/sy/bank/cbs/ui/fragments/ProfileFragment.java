/*
 * Shows the signed-in user's name, mobile number and email, fetched from the user server's
 * get-profile endpoint. onViewCreated binds the views, including a toolbar with up navigation, and
 * starts the request at once with the progress panel showing. The inner handler parses a success
 * into mProfile and fills the three text views; a failure shows an error panel whose button
 * repeats the request. showViews switches between the progress, data and error panels, and
 * onDetach cancels the pending request by TAG.
 */
package sy.bank.cbs.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.HashMap;

import sy.bank.cbs.R;
import sy.bank.cbs.helpers.ViewMode;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.Profile;
import sy.bank.cbs.models.ProfileResponse;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.ui.activities.ParentActivity;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ProfileFragment_TAG";

    private ContentLoadingProgressBar mPbLoading;
    private View mVData, mVErrorHolder;
    private TextView mTvEmpty, mTvName, mTvMobile, mTvEmail, mTvError;
    private Button mBtnErrorAction;

    /**
     * Assigned only by the success handler and read by showData straight after.
     */
    private Profile mProfile;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        loadData(true);
    }

    private void init(View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((ParentActivity) getActivity()).setSupportActionBar(toolbar);
        ((ParentActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_profile);
        ((ParentActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPbLoading = v.findViewById(R.id.pb_loading);
        mVData = v.findViewById(R.id.v_data);
        mVErrorHolder = v.findViewById(R.id.error_holder);
        mTvName = v.findViewById(R.id.tv_username);
        mTvMobile = v.findViewById(R.id.tv_mobile);
        mTvEmail = v.findViewById(R.id.tv_email);
        mTvEmpty = v.findViewById(R.id.tv_empty);
        mTvError = v.findViewById(R.id.tv_error);
        mBtnErrorAction = v.findViewById(R.id.btn_error_action);

        mBtnErrorAction.setOnClickListener(this);
    }

    private void loadData(boolean showLoading) {
        if (showLoading) {
            showViews(ViewMode.PROGRESS);
        }

        // Same POST pattern as the accounts screen with an empty parameter map. onDetach cancels
        // the request by TAG, so no response reaches a detached fragment.
        final String requestUrl = WebConfiguration.getUserServer() + "get-profile";
        HashMap<String, String> params = new HashMap<>();
        DataLoader.loadJsonDataPostWithProgress(
                getActivity(), requestUrl,
                new GetProfileHandler(),
                null,
                params, Request.Method.POST, TAG);
    }

    /**
     * Called only after mProfile has been assigned, so the three fields come from the response
     * just parsed.
     */
    private void showData() {
        showViews(ViewMode.DATA);
        mTvName.setText(mProfile.getName());
        mTvMobile.setText(mProfile.getMobile());
        mTvEmail.setText(mProfile.getEmail());
    }

    private void showError(String error, String buttonMsg) {
        mTvError.setText(error);
        mBtnErrorAction.setText(buttonMsg);
        showViews(ViewMode.ERROR);
    }

    // 0: loading, 1: data, 2: error
    private void showViews(int viewMode) {
        // Does nothing when any panel is null. With no guest state on this screen, only the three
        // modes below change visibility.
        if (mPbLoading != null
                && mVData != null
                && mVErrorHolder != null) {

            switch (viewMode) {
                case ViewMode.PROGRESS:
                    mPbLoading.setVisibility(View.VISIBLE);
                    mVData.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.GONE);
                    break;
                case ViewMode.DATA:
                    mPbLoading.setVisibility(View.GONE);
                    mVData.setVisibility(View.VISIBLE);
                    mVErrorHolder.setVisibility(View.GONE);
                    break;
                case ViewMode.ERROR:
                    mPbLoading.setVisibility(View.GONE);
                    mVData.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The retry button is the only click target registered, and it reloads with the progress
        // panel showing.
        switch (view.getId()) {
            case R.id.btn_error_action:
                loadData(true);
                break;
        }
    }

    private class GetProfileHandler
            implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {}

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject result, String message) {
            Gson gson = new GsonBuilder().create();
            // The result is serialized back to a string and parsed into ProfileResponse, whose
            // nested profile becomes mProfile.
            ProfileResponse profileResponse = gson.fromJson(String.valueOf(result), ProfileResponse.class);
            mProfile = profileResponse.getProfile();
            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // Server errors show their description and transport failures a resolved string
            // resource; both offer retry.
            showError(errorResponse.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorMsgId) {
            showError(getString(errorMsgId), getString(R.string.error_action_retry));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels requests still queued under TAG once the fragment leaves its activity, so no
        // callback reaches unattached views.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }
}
