/*
 * Fetches a list of exchange prices from the server and shows it, switching the screen among three
 * states: a loading indicator, the data list, and an error panel with a retry button. Once the
 * view exists, init binds the views and listeners, and then loadData sends a GET request through
 * DataLoader, tagged with TAG. The inner handler either parses the JSON into mPrices and shows it,
 * or shows an error message. Pull-to-refresh and the retry button both call loadData again, and
 * any pending requests tagged with TAG are cancelled when the fragment detaches.
 */
package sy.bank.cbs.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import sy.bank.cbs.models.ExchangePrice;
import sy.bank.cbs.models.ExchangePriceList;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.ui.activities.ParentActivity;
import sy.bank.cbs.ui.adapters.ExchangeRateAdapter;

public class ExchangeRateFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * TAG also serves as the Volley request tag, so onDetach cancels exactly the requests this
     * fragment started.
     */
    private static final String TAG = "ExchangeRateFragment_TAG";

    private SharedPreferencesManager mSharedPreference;

    private ContentLoadingProgressBar mPbLoading;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mVData;
    private View mVErrorHolder;
    /**
     * Holds the list from the latest successful load and is replaced as a whole each time. It
     * stays null until the first success.
     */
    private ArrayList<ExchangePrice> mPrices;
    private RecyclerView mRvList;
    private ExchangeRateAdapter mAdapter;
    private TextView mTvEmpty;
    private TextView mTvError;
    private Button mBtnErrorAction;


    public static ExchangeRateFragment newInstance() {
        return new ExchangeRateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before loadData, because the request callbacks and showViews use the
        // fields that init assigns.
        init(view);
        loadData(true);
    }

    /**
     * Casts the host activity to ParentActivity to install the toolbar, so this fragment works
     * only inside that activity type.
     */
    private void init(View view) {
        // setup toolbar
        Toolbar toolbar =  view.findViewById(R.id.toolbar);
        ((ParentActivity) getActivity()).setSupportActionBar(toolbar);
        ((ParentActivity) getActivity()).getSupportActionBar()
                .setTitle(R.string.title_exchange_rate);

        mSharedPreference = new SharedPreferencesManager(getActivity());

        mPbLoading = view.findViewById(R.id.pb_loading);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mVData = view.findViewById(R.id.data);
        mVErrorHolder = view.findViewById(R.id.error_holder);
        mRvList = view.findViewById(R.id.rv_list);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mTvError = view.findViewById(R.id.tv_error);
        mBtnErrorAction = view.findViewById(R.id.btn_error_action);
        mBtnErrorAction.setOnClickListener(this);

        // pull to refresh reloads the list
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Pull-to-refresh passes false because the swipe spinner already shows progress, so the
     * current list stays visible during the reload. The first load and the retry button pass true
     * to show the full-screen progress state.
     */
    private void loadData(boolean showProgress) {
        if (showProgress)
            showViews(ViewMode.PROGRESS);

        String url = WebConfiguration.getServer() + "get-exchange-price";

        // No body parameters are sent, and the request goes out with the GET method given below.
        HashMap<String, String> postParam = new HashMap<>();

        DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                new GetExchangeRateHandler(), null, postParam,
                Request.Method.GET, TAG);
    }

    private class GetExchangeRateHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject result
                , String methodName) {
            // Every callback stops the swipe spinner first, so it stops spinning when the request
            // ends, whether the load succeeded or failed.
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            Gson gson = new GsonBuilder().create();
            // Gson parses the string form of the JsonObject into ExchangePriceList, and only its
            // item list is kept.
            ExchangePriceList exchangeRates = gson.fromJson(String.valueOf(result),
                    ExchangePriceList.class);
            mPrices = exchangeRates.getExchange_items();

            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse error) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            // The server's error description becomes the message text. The button's retry label
            // leads back to loadData(true) through onClick.
            showError(error.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            // errorId is a string resource id, which getString resolves into a readable message.
            showError(getString(errorId), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {

        }
    }

    private void showData() {
        showViews(ViewMode.DATA);

        // An empty list shows the empty-state text in place of the RecyclerView. Each non-empty
        // load builds a new adapter around the fresh list instead of updating the old one.
        if (mPrices.size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            mAdapter = new ExchangeRateAdapter(getActivity(), mPrices);
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
        }
    }

    private void showError(String error, String buttonText) {
        mTvError.setText(error);
        mBtnErrorAction.setText(buttonText);
        showViews(ViewMode.ERROR);
    }

    // 0: loading, 1: data, 2: error
    private void showViews(int viewMode) {
        // Does nothing until init has bound these views.
        if (mPbLoading == null || mVData == null || mVErrorHolder == null)
            return;
        // Each mode makes exactly one of the three containers visible. Any other value leaves all
        // visibility unchanged.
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
    public void onRefresh() {
        loadData(false);
    }

    @Override
    public void onClick(View view) {
        // A tap on the error panel's button reloads with the full progress state, because the
        // error panel has replaced the list.
        if (view.getId() == R.id.btn_error_action) {
            loadData(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancelling here stops late responses from reaching the handler after detach. The handler
        // calls getString, which needs the fragment to be attached to a context.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }
}
