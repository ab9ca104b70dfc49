/*
 * Fetches the loan list from the server and shows it in a three-column grid, switching between a
 * progress bar, a data area and an error area. onViewCreated calls init to set up the toolbar and
 * bind views, then starts loadData. The response reaches GetLoansHandler, which parses it into
 * mLoans and calls showData, or calls showError on failure. The error button reruns loadData.
 * Every request carries TAG, so onDetach can cancel whatever is still pending.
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
import androidx.recyclerview.widget.GridLayoutManager;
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
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.LoansList;
import sy.bank.cbs.models.Service;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.adapters.LoanAdapter;

public class LoansFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "LoansFragment_TAG";

    /**
     * Set only by GetLoansHandler from the parsed response; showData reads its size, so it must be
     * assigned before showData runs.
     */
    private ArrayList<Service> mLoans;

    private LoanAdapter mAdapter;
    private SharedPreferencesManager mSharedPreference;

    //Views
    private ContentLoadingProgressBar mPbLoading;
    private View mVData;
    private View mVErrorHolder;
    private RecyclerView mRvList;
    private TextView mTvEmpty;
    private TextView mTvError;
    private Button mBtnErrorAction;
    /**
     * Column count for the GridLayoutManager built in init; for example, 7 loans fill rows of 3, 3
     * and 1.
     */
    private int mGridColumnCount=3;

    public static LoansFragment newInstance() {
        return new LoansFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loans, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before loadData, because showViews and showError use the views that init
        // binds.
        init(view);
        loadData(true);
    }

    private void init(View v) {
        // The host is cast to HomeActivity to make this toolbar the action bar, so the fragment
        // expects to be hosted by HomeActivity.
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_loans);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSharedPreference = new SharedPreferencesManager(getActivity());

        mPbLoading = v.findViewById(R.id.pb_loading);
        mVData = v.findViewById(R.id.data);
        mVErrorHolder = v.findViewById(R.id.error_holder);
        mRvList = v.findViewById(R.id.rv_list);
        mRvList.setLayoutManager(new GridLayoutManager(getActivity(), mGridColumnCount));
        mTvEmpty = v.findViewById(R.id.tv_empty);
        mTvError = v.findViewById(R.id.tv_error);
        mBtnErrorAction = v.findViewById(R.id.btn_error_action);
        mBtnErrorAction.setOnClickListener(this);
    }

    /**
     * Configuring views to load the loans from server.
     */
    private void loadData(boolean showLoading) {
        if (showLoading) {
            showViews(ViewMode.PROGRESS);
        }
        // The endpoint name is appended to the server base URL; the params map stays empty and the
        // call uses the GET method.
        String url = WebConfiguration.getServer() + "get-loans-list";
        HashMap<String, String> params = new HashMap<>();
        // Tagging the request with TAG lets onDetach cancel it by that same tag.
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new GetLoansHandler(), null,params, Request.Method.GET, TAG);
    }

    private class GetLoansHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {
            Gson gson = new GsonBuilder().create();
            // String.valueOf turns the JsonObject back into JSON text, which Gson maps onto
            // LoansList; getLoans_items then supplies the list.
            LoansList loansList = gson.fromJson(String.valueOf(response), LoansList.class);
            mLoans = loansList.getLoans_items();
            showData();
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(final String response) {

        }


        @Override
        public void onJsonDataLoadedWithError(final ErrorResponse errorResponse) {
            // A server-side error shows its own description, with a retry label on the action
            // button.
            showError(errorResponse.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(final int errorId) {
            // errorId is a string resource id, so getString resolves it to the message shown.
            showError(getString(errorId), getString(R.string.error_action_retry));
        }
    }

    /**
     * Setting up the adapter and passing the loaded loans to be displayed.
     */
    private void showData() {
        showViews(ViewMode.DATA);
        // With zero loans the empty-message text replaces the grid and no adapter is created; each
        // non-empty load builds a fresh adapter that replaces the previous one.
        if (mLoans.size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            mAdapter = new LoanAdapter(getActivity(), mLoans, false);
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displaying the error message in case of any loading error.
     *
     * @param errorText   Error message to be displayed.
     * @param actionLabel Label of the action button.
     */
    private void showError(final String errorText, final String actionLabel) {
        mTvError.setText(errorText);
        mBtnErrorAction.setText(actionLabel);
        // The text and label are set before the error holder becomes visible, so it appears with
        // the new message.
        showViews(ViewMode.ERROR);
    }

    /**
     * Reset view visibility.
     *
     * @param viewMode Identifier for which view to show.
     */
    private void showViews(final int viewMode) {
        // Does nothing until init has bound all three containers.
        if (mPbLoading != null && mVData != null && mVErrorHolder != null) {
            // PROGRESS shows only the progress bar, DATA only the data area, ERROR only the
            // error holder. Any other value leaves visibility unchanged.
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
    public void onClick(final View view) {
        // Only the error action button is handled; it shows the progress bar again and repeats the
        // request.
        switch (view.getId()) {
            case R.id.btn_error_action:
                loadData(true);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels pending requests tagged with TAG, so no handler callback updates this fragment's
        // views after it leaves the activity.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

}
