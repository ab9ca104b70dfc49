/*
 * Loads the list of services from the "get-services-list" endpoint and shows it in a RecyclerView
 * through a ServicesAdapter. An empty list gets its own message, and a failed load gets an error
 * view with a retry button. onViewCreated runs init to bind the toolbar and views, and then
 * loadData sends a request tagged with TAG. GetServicesHandler parses the response into mServices
 * and calls showData, or it calls showError. showViews keeps one of the progress, data and error
 * containers visible, and the retry button repeats the load.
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

import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.helpers.ViewMode;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.Service;
import sy.bank.cbs.models.ServiceList;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.adapters.ServicesAdapter;

public class ServicesFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "ServicesFragment_TAG";

    private SharedPreferencesManager mSharedPreference;

    private ContentLoadingProgressBar mPbLoading;

    private View mVData, mVErrorHolder;

    private RecyclerView mRvList;

    private TextView mTvEmpty,mTvError;

    private Button mBtnErrorAction;

    /**
     * Neither mGridColumnCount nor mSharedPreference is read in the code here; the list layout manager
     * must come from the layout file, since none is set in code.
     */
    private int mGridColumnCount = 3;
    /**
     * A new adapter replaces this one on each successful load that returns a non-empty list.
     */
    private ServicesAdapter mAdapter;
    /**
     * Holds the list from the last successful response, and showData reads its size.
     */
    private ArrayList<Service> mServices;

    /**
     * No arguments Bundle is set, and loadData sends no parameters.
     */
    public static ServicesFragment newInstance() {
        return new ServicesFragment();
    }

    public ServicesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_services, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
        loadData(true);
    }

    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_services);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSharedPreference = new SharedPreferencesManager(getActivity());

        mPbLoading = view.findViewById(R.id.pb_loading);

        mVData = view.findViewById(R.id.data);
        mVErrorHolder = view.findViewById(R.id.error_holder);

        mRvList = view.findViewById(R.id.rv_list);

        mTvEmpty = view.findViewById(R.id.tv_empty);
        mTvError = view.findViewById(R.id.tv_error);

        mBtnErrorAction = view.findViewById(R.id.btn_error_action);
        mBtnErrorAction.setOnClickListener(this);
    }

    private void loadData( final boolean showProgress ){
        if (showProgress) {
            // With showProgress false, the current views stay visible while the request runs.
            showViews(ViewMode.PROGRESS);
        }

        String url = WebConfiguration.getServer() + "get-services-list";

        // An empty parameter map is sent together with Method.GET, so the request carries no
        // values from this screen.
        Map<String, String> params = new HashMap<>();
        // The TAG on the request is the key that onDetach uses to cancel it, and
        // GetServicesHandler receives the result.
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new GetServicesHandler(), null, params, Method.GET, TAG);

    }

    private class GetServicesHandler implements DataLoader.OnJsonDataLoadedListener {


        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject content, String message) {
            Gson gson = new GsonBuilder().create();
            // The JsonObject is turned back into text with String.valueOf and then parsed by Gson
            // into the ServiceList model.
            ServiceList serviceList = gson.fromJson(String.valueOf(content), ServiceList.class);

            // The parsed list is stored before showData is called, because showData reads it.
            mServices = serviceList.getServices_items();
            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse error) {
            // The server's error description is shown unchanged, with a retry label on the action
            // button.
            showError(error.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int messageResId) {
            // This failure path passes a string resource id, which is resolved to text here.
            showError(getString(messageResId), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {

        }
    }

    private void showData() {
        showViews(ViewMode.DATA);
        // An empty result still counts as data. The data container is shown with mTvEmpty in place
        // of the list, and because this is not the error view, there is no retry button.
        if (mServices.size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            // A fresh adapter is built from the current list each time instead of reusing the old
            // one.
            mAdapter = new ServicesAdapter(getActivity(), mServices , false);
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
        }
    }

    private void showError(final String error, final String errorAction) {
        mTvError.setText(error);
        mBtnErrorAction.setText(errorAction);
        showViews(ViewMode.ERROR);
    }

    private void showViews(final int viewMode) {
        // If any container is still unbound, the call does nothing.
        if (mPbLoading != null && mVData != null && mVErrorHolder != null) {
            // A mode value that matches no case leaves visibility unchanged.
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_error_action) {
            // Retry always passes true, so the progress view comes back before the new request is
            // sent.
            loadData(true);
        }
    }


    /**
     * Pending requests tagged with TAG are cancelled here, so a late response cannot reach the
     * handler after detach and call getString without a context.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }
}
