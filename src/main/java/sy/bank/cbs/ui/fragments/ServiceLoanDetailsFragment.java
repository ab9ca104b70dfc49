/*
 * Fetches one service's details by id from the "get-service-info" endpoint with a POST and shows
 * its image, title and HTML body, or an error message with a retry button. onViewCreated runs
 * init, which reads the "item_id" argument and binds the views, and then calls loadData. loadData
 * sends the request tagged with TAG, and the GetDetailsHandler callbacks then call either showData
 * or showError. showViews switches among the progress, data and error containers so that one of
 * them is visible at a time. The retry button calls loadData again, and onDetach cancels whatever
 * request is still pending under TAG.
 */
package sy.bank.cbs.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Map;

import sy.bank.cbs.R;
import sy.bank.cbs.helpers.ViewMode;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.Service;
import sy.bank.cbs.models.ServiceInfo;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.activities.HomeActivity;

public class ServiceLoanDetailsFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "ServiceLoanDetailsFragment_TAG";

    /**
     * Read from the arguments in init and sent as the request parameter on every load and every
     * retry.
     */
    private String mServiceId;

    private ContentLoadingProgressBar mPbLoading;

    private View mVData, mVErrorHolder;

    private NetworkImageView mIvImage;

    private TextView mTvTitle , mTvDescription ,mTvError;

    private Button mBtnErrorAction;

    /**
     * Holds the first entry of the last successful response; it is set just before showData, which
     * reads it.
     */
    private Service mService;




    public ServiceLoanDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_service_loan_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
        // init has to run first because loadData reads mServiceId and the handler callbacks write
        // into the views that init binds.
        loadData(true);
    }


    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("");
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment must be created with an arguments Bundle; otherwise getArguments() returns
        // null and this line throws.
        mServiceId = getArguments().getString("item_id");

        mPbLoading = view.findViewById(R.id.pb_loading);

        mVData = view.findViewById(R.id.data);
        mVErrorHolder = view.findViewById(R.id.error_holder);

        mTvTitle = view.findViewById(R.id.tv_title);
        mTvDescription = view.findViewById(R.id.tv_description);
        mIvImage = view.findViewById(R.id.iv_image);
        // The default image shows until the URL loads, and the error image replaces it if loading
        // fails.
        mIvImage.setDefaultImageResId(R.drawable.services_loading);
        mIvImage.setErrorImageResId(R.drawable.background_services);

        mTvError = view.findViewById(R.id.tv_error);

        mBtnErrorAction = view.findViewById(R.id.btn_error_action);
        mBtnErrorAction.setOnClickListener(this);
    }

    private void loadData( final boolean showProgress ){
        if (showProgress) {
            // With showProgress false, the current views stay visible while the reload runs.
            showViews(ViewMode.PROGRESS);
        }

        String url = WebConfiguration.getServer() + "get-service-info";
        Map<String ,String> params = WebServiceParams.getServiceDetailsParams(mServiceId);
        // The tag lets onDetach cancel this request, and GetDetailsHandler receives the response.
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new GetDetailsHandler(), null, params, Method.POST, TAG);

    }

    private class GetDetailsHandler implements DataLoader.OnJsonDataLoadedListener {


        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject content, String message) {
            Gson gson = new GsonBuilder().create();
            // The JsonObject is turned back into text with String.valueOf and then parsed by Gson
            // into the ServiceInfo model.
            ServiceInfo serviceInfo = gson.fromJson(String.valueOf(content), ServiceInfo.class);

            // Only the first entry of service_info is used; an empty list shows the error view.
            if (serviceInfo.getService_info().isEmpty()) {
                showError(getString(R.string.no_items_found), getString(R.string.error_action_retry));
                return;
            }
            mService = serviceInfo.getService_info().get(0);
            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse error) {
            // The description from the server is shown unchanged, together with a retry label on
            // the action button.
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
        // The image is fetched through the shared ImageLoader held by VolleySingleton.
        mIvImage.setImageUrl(mService.getImage(),VolleySingleton.getInstance().getImageLoader());
        mTvTitle.setText(mService.getTitle());
        // The single-argument Html.fromHtml is deprecated from API 24 (N), so from that level on
        // the flag form is used; FROM_HTML_MODE_COMPACT puts a single newline between block
        // elements.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTvDescription.setText(Html.fromHtml(mService.getBody(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            mTvDescription.setText(Html.fromHtml(mService.getBody()));
        }
    }

    private void showError(final String error, final String errorAction) {

        mTvError.setText(error);
        mBtnErrorAction.setText(errorAction);

        showViews(ViewMode.ERROR);
    }

    private void showViews(final int viewMode) {
        // If any of the three containers is still unbound, the call does nothing and visibility
        // stays as it was.
        if (mPbLoading != null && mVData != null && mVErrorHolder != null) {
            // A mode value that matches no case also leaves visibility unchanged.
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
            loadData(true);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Because cancellation uses this fragment's TAG, requests made by other screens under
        // their own tags are not affected.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }
}
