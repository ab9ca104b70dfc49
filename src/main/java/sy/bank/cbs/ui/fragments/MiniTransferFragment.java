/*
 * Shows a mini statement for one account: on view creation it reads the account number from the
 * fragment arguments and posts it to the transactions endpoint. While the request runs, the screen
 * switches between a progress bar, a data block and an error block. GetTransactionsHandler
 * receives the result and either parses it with Gson into mData and calls showData, or shows the
 * error block, whose button reruns loadData. The request carries TAG, which onDetach passes to the
 * shared Volley singleton's cancelPendingRequests. init must run before loadData because showViews
 * and the handler use the views it looks up.
 */
package sy.bank.cbs.ui.fragments;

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

import java.util.Map;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.helpers.ViewMode;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.TransactionsList;
import sy.bank.cbs.models.TransactionsResponse;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.adapters.TransactionAdapter;

public class MiniTransferFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MiniTransferFragment_TAG";

    // fields
    private TransactionsList mData;
    /**
     * A new adapter is built for every non-empty result rather than updating an existing one.
     */
    private TransactionAdapter mAdapter;
    private SharedPreferencesManager mSharedPreference;
    /**
     * The only input sent with the transactions request; every retry reuses the same value.
     */
    private String mAccountNumber;

    // Views
    private ContentLoadingProgressBar mPbLoading;
    private View mVData, mVErrorHolder;
    private RecyclerView mRvList;
    private TextView mTvEmpty, mTvError;
    private Button mBtnErrorAction;
    private TextView mTvAccountType, mTvAccountNumber;

    public MiniTransferFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mini_transfer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init comes first because loadData immediately calls showViews, which needs the container
        // references init assigns.
        init(view);
        loadData(true);
    }

    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_mini_statement);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSharedPreference = new SharedPreferencesManager(getActivity());

        // The fragment must be created with an arguments bundle holding "account_number"; it is
        // read once here.
        mAccountNumber = getArguments().getString("account_number");

        mPbLoading = view.findViewById(R.id.pb_loading);
        mVData = view.findViewById(R.id.data);
        mVErrorHolder = view.findViewById(R.id.error_holder);
        mRvList = view.findViewById(R.id.rv_list);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mTvError = view.findViewById(R.id.tv_error);
        mBtnErrorAction = view.findViewById(R.id.btn_error_action);

        mBtnErrorAction.setOnClickListener(this);

    }

    /**
     * With showLoading true the screen switches to the progress bar before posting. The dialog
     * argument given to DataLoader is null, so the loading state comes from showViews(PROGRESS)
     * alone. TAG labels the request for onDetach.
     */
    private void loadData(boolean showLoading) {
        if (showLoading) {
            showViews(ViewMode.PROGRESS);
        }

        String url = WebConfiguration.getUserServer() + "transactions";
        Map<String, String> params = WebServiceParams.getTransactionsParams(mAccountNumber);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new GetTransactionsHandler(), null, params, Request.Method.POST, TAG);
    }

    private void showData() {
        showViews(ViewMode.DATA);
        // A zero-size list shows the empty message in place of the list; otherwise a fresh adapter
        // is bound and the list is shown.
        if (mData.getTransactions().size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            mAdapter = new TransactionAdapter(getActivity(), mData);
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
        }
    }

    private void showError(String error, String action) {
        mTvError.setText(error);
        mBtnErrorAction.setText(action);
        showViews(ViewMode.ERROR);
    }

    private void showViews(int viewMode) {
        // Does nothing unless all three containers have been looked up by init.
        if (mPbLoading == null || mVData == null || mVErrorHolder == null) {
            return;
        }
        // Each case leaves exactly one of the three containers visible; a mode outside these three
        // changes nothing.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The error button is the only registered click target, and it retries with the
            // progress bar shown.
            case R.id.btn_error_action:
                loadData(true);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Asks the shared Volley singleton to cancel pending requests under TAG, the same label
        // loadData attached.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    private class GetTransactionsHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
            Gson gson = new GsonBuilder().create();
            // The JsonObject is turned back into text and parsed into TransactionsResponse; the
            // list itself sits under transaction_info.
            TransactionsResponse response = gson.fromJson(String.valueOf(jsonObject), TransactionsResponse.class);
            mData = response.getTransaction_info();
            showData();
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse error) {
            // Server-reported errors show the server's description, and the button becomes a
            // retry.
            showError(error.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            // Transport failures arrive as a string resource id from DataLoader and are shown with
            // the same retry button.
            showError(getString(errorId), getString(R.string.error_action_retry));
        }
    }

}
