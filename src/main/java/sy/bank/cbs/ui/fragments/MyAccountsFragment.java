/*
 * Shows the signed-in user's account list, or a guest panel with login and subscription links when
 * no token is stored. After the views are bound, a token check chooses between the guest panel and
 * a POST to the user server's get-accounts endpoint. The request is tagged so that onDetach can
 * cancel it. The inner handler parses a success with Gson into mAccounts and calls showData; any
 * failure shows an error panel whose button retries the same request. Each showViews mode makes
 * one of the progress, data, error and guest views visible and hides the other three.
 */
package sy.bank.cbs.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.helpers.ViewMode;
import sy.bank.cbs.models.Account;
import sy.bank.cbs.models.AccountsList;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.activities.LoginActivity;
import sy.bank.cbs.ui.adapters.AccountAdapter;

public class MyAccountsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MyAccountsFragment_TAG";

    private ContentLoadingProgressBar mPbLoading;
    private View mVData, mVErrorHolder, mVGuest;
    private TextView mTvEmpty, mTvError;
    private RecyclerView mRvList;
    private Button mBtnErrorAction, mBtnLogin, mBtnSubscribe;

    private SharedPreferencesManager mSharedPreference;
    /**
     * Filled only by the success handler and replaced on each successful load.
     */
    private ArrayList<Account> mAccounts;
    private AccountAdapter mAdapter;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change.
     */
    public MyAccountsFragment() { }

    public static MyAccountsFragment newInstance() {
        return new MyAccountsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_accounts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must run first because it creates mSharedPreference, which the token check reads.
        init(view);

        if (mSharedPreference.getToken() == null) {
            showViews(ViewMode.GUEST);
        } else {
            loadData(true);
        }
    }

    private void init(View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_e_services);

        mSharedPreference = new SharedPreferencesManager(getActivity());

        mPbLoading = v.findViewById(R.id.pb_loading);
        mVData = v.findViewById(R.id.data);
        mVErrorHolder = v.findViewById(R.id.error_holder);
        mVGuest = v.findViewById(R.id.guest_holder);
        mRvList = v.findViewById(R.id.rv_list);
        mTvEmpty = v.findViewById(R.id.tv_empty);
        mTvError = v.findViewById(R.id.tv_error);
        mBtnErrorAction = v.findViewById(R.id.btn_error_action);
        mBtnLogin = v.findViewById(R.id.btn_login);
        mBtnSubscribe = v.findViewById(R.id.btn_subscribe);

        mBtnErrorAction.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnSubscribe.setOnClickListener(this);
    }

    /**
     * Passing false would leave the current panel visible while the request runs; every caller
     * here passes true.
     */
    private void loadData(boolean showLoading) {
        if (showLoading) {
            showViews(ViewMode.PROGRESS);
        }

        // The endpoint name is appended directly to the server base, and the parameter map is sent
        // empty. TAG marks the request so onDetach can cancel it.
        final String requestUrl = WebConfiguration.getUserServer() + "get-accounts";
        HashMap<String, String> params = new HashMap<>();
        DataLoader.loadJsonDataPostWithProgress(
                getActivity(), requestUrl,
                new GetAccountsHandler(),
                null,
                params, Request.Method.POST, TAG);
    }

    /**
     * An empty list shows the empty message instead of the recycler view. Otherwise a new adapter
     * is built for the current list on each call, replacing any earlier one.
     */
    private void showData() {
        showViews(ViewMode.DATA);
        if (mAccounts.size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            mAdapter = new AccountAdapter(getActivity(), mAccounts);
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both error callbacks pass the retry label here, and tapping that button calls
     * loadData(true).
     */
    private void showError(String error, String buttonMsg) {
        mTvError.setText(error);
        mBtnErrorAction.setText(buttonMsg);
        showViews(ViewMode.ERROR);
    }

    // 0: loading, 1: data, 2: error, 3: guest
    private void showViews(int viewMode) {
        // If any panel view is null the call does nothing, so a visibility change is dropped
        // silently. A mode that matches no case also leaves visibility unchanged.
        if (mPbLoading != null
                && mVData != null
                && mVErrorHolder != null
                && mVGuest != null) {

            switch (viewMode) {
                case ViewMode.PROGRESS:
                    mPbLoading.setVisibility(View.VISIBLE);
                    mVData.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.GONE);
                    mVGuest.setVisibility(View.GONE);
                    break;
                case ViewMode.DATA:
                    mPbLoading.setVisibility(View.GONE);
                    mVData.setVisibility(View.VISIBLE);
                    mVErrorHolder.setVisibility(View.GONE);
                    mVGuest.setVisibility(View.GONE);
                    break;
                case ViewMode.ERROR:
                    mPbLoading.setVisibility(View.GONE);
                    mVData.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.VISIBLE);
                    mVGuest.setVisibility(View.GONE);
                    break;
                case ViewMode.GUEST:
                    mPbLoading.setVisibility(View.GONE);
                    mVData.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.GONE);
                    mVGuest.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Opens the subscription form address stored in string resources with ACTION_VIEW, letting the
     * system choose an app to handle it.
     */
    private void openSubscribeServicesForm() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(
                getResources().getString(R.string.subscribe_form)));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_error_action:
                loadData(true);
                break;
            case R.id.btn_login:
                // Starts login with from_activity set to "login", then finishes the host activity
                // so that back navigation cannot return to this guest screen.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("from_activity", "login");
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.btn_subscribe:
                openSubscribeServicesForm();
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels every pending request queued under TAG, so Volley does not deliver the handler's
        // callbacks after the fragment has left its activity.
        VolleySingleton.getInstance()
                .cancelPendingRequests(TAG);
    }

    /**
     * Receives the outcome of the get-accounts request; the login-specific callback does nothing
     * here.
     */
    private class GetAccountsHandler
            implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) { }

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject result, String message) {
            Gson gson = new GsonBuilder().create();
            // The JsonObject is turned back into a string and parsed into AccountsList, whose
            // account list becomes the fragment's data.
            AccountsList accountsList = gson.fromJson(String.valueOf(result), AccountsList.class);
            mAccounts = accountsList.getAccounts_list();
            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // A server-reported error shows its description, while a transport failure arrives as
            // a string resource id that is resolved with getString.
            showError(errorResponse.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorMsgId) {
            showError(getString(errorMsgId), getString(R.string.error_action_retry));
        }
    }
}
