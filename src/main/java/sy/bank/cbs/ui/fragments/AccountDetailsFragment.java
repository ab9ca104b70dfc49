/*
 * Runs the e-services screen for one account or card. It reads the account id, number and source
 * from the fragment arguments and asks the server which services that account has. It then sends
 * each tile tap to a cost dialog, a navigation action or a "not active" dialog. init binds views
 * and listeners first; onViewCreated then either shows a fixed error for a "Bank Account" source
 * or starts loadAvailableServices. That request's handler fills mAvailableServices, and showData
 * turns the list into the per-service flags and costs that onClick reads. Balance inquiry is
 * fetched in place and shown in a dialog, and requests tagged with TAG are cancelled in onDetach.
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import sy.bank.cbs.R;
import sy.bank.cbs.helpers.DataConstants;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.helpers.ViewMode;
import sy.bank.cbs.models.AccountService;
import sy.bank.cbs.models.AccountServicesList;
import sy.bank.cbs.models.BalanceInquiry;
import sy.bank.cbs.models.BalanceInquiryResponse;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.activities.HomeActivity;

/**
 * One click listener serves every tile and the retry button, and onClick tells them apart by view
 * id, so a new tile needs both a setOnClickListener call in init and a case in onClick.
 */
public class AccountDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * The same tag marks every request sent from this screen and is the key used to cancel them in
     * onDetach, so it must stay unique to this fragment.
     */
    private static final String TAG = "AccountDetailsFragment_TAG";

    private TextView mTvAccountType;

    private TextView mTvAccountNumber;

    /**
     * These three views are switched as a group by showViews, which shows exactly one of them for
     * each recognised mode.
     */
    private ContentLoadingProgressBar mPbLoading;
    private View mVData;
    private View mVErrorHolder;
    private TextView mTvError;
    private Button mBtnErrorAction;
    /**
     * Bottom-sheet loading dialog handed to the loader only for balance inquiries; the services
     * request passes null and relies on mPbLoading instead.
     */
    private BottomSheetDialog mProgress;

    /**
     * Sent as the only argument of the services request; the other screens reached from here
     * receive mAccountNumber instead.
     */
    private String mAccountId;

    /**
     * Sent in the balance inquiry and put into every navigation bundle as "account_number".
     */
    private String mAccountNumber;
    /**
     * Compared exactly against "Bank Account" in onViewCreated and showData; any other value,
     * including a different case, is treated as a card.
     */
    private String mAccountSource;
    /**
     * Stays null until the first successful services response, and each later success replaces it
     * whole.
     */
    private ArrayList<AccountService> mAvailableServices;
    /**
     * These flags start false, so every tile opens the "not active" dialog until a services
     * response marks the matching id ACTIVE.
     */
    private boolean mBalanceInquiry;
    private boolean mTransfer;
    private boolean mMiniStatement;
    private boolean mMobileBill;
    private boolean mTelecom;
    private boolean mTransport;
    private boolean mWater;
    private boolean mElectricity;
    /**
     * Costs are kept as the strings the server sent and are never parsed; they are only joined
     * into dialog text or copied into navigation bundles.
     */
    private String mBalanceInquiryCost;
    private String mTransferCost;
    private String mTransferMinCost;
    private String mMiniStatementCost;
    private String mBillMobileCost;
    private boolean mGovernorate;
    private boolean mTrafficFine;
    private boolean mCitizenService;
    private boolean mGCTF;
    private boolean mSVU;
    private boolean mHigherEducation;
    private boolean mGeneralHousingEstablishment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init has to run before the branch below, since it is what reads mAccountSource from the
        // arguments and binds the views that showError and showViews use.
        init(view);

        // A "Bank Account" source never calls the server; passing a null action hides the retry
        // button, so this error screen cannot be left by retrying.
        if (mAccountSource.equals("Bank Account"))
            showError(getString(R.string.error_not_available), null);
        else
            loadAvailableServices();
    }

    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) requireActivity()).setSupportActionBar(toolbar);
        Objects.requireNonNull(((HomeActivity) requireActivity()).getSupportActionBar()).setTitle(R.string.title_e_services);
        // Turning on the up arrow only shows it; handling the press is left to the host activity.
        Objects.requireNonNull(((HomeActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Created once per view and reused for every balance request made while this view exists.
        mProgress = new BottomSheetDialog(requireActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));
        // The arguments must be present and carry these three keys; a missing bundle throws here,
        // and a missing "account_type" leaves a null source that onViewCreated then calls equals
        // on.
        mAccountId = getArguments().getString("account_id");
        mAccountNumber = getArguments().getString("account_number");
        mAccountSource = getArguments().getString("account_type");

        mPbLoading = view.findViewById(R.id.pb_loading);
        mVData = view.findViewById(R.id.data);
        mVErrorHolder = view.findViewById(R.id.error_holder);

        mTvAccountType = view.findViewById(R.id.tv_title);
        mTvAccountNumber = view.findViewById(R.id.tv_account_number);

        // Each tile is the same included layout, so tv_operation is looked up inside the tile and
        // not in the whole view, where the repeated id would match only one of them.
        View balanceInquiry = view.findViewById(R.id.v_balance_inquiry);
        TextView balanceInquiryTitle = balanceInquiry.findViewById(R.id.tv_operation);
        balanceInquiryTitle.setText(getString(R.string.btn_balance_inquiry));
        // The icon goes in the top slot (second argument), which puts it above the label; zero
        // leaves the other three slots empty.
        balanceInquiryTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_balance_inquiry, 0, 0);

        View moneyTransfer = view.findViewById(R.id.v_transfer_money);
        TextView moneyTransferTitle = moneyTransfer.findViewById(R.id.tv_operation);
        moneyTransferTitle.setText(getString(R.string.btn_money_transfer));
        moneyTransferTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_money_transfer, 0, 0);

        View miniStatement = view.findViewById(R.id.v_mini_statement);
        TextView miniStatementTitle = miniStatement.findViewById(R.id.tv_operation);
        miniStatementTitle.setText(getString(R.string.btn_mini_statement));
        miniStatementTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mini_statement, 0, 0);

        // This tile and the next one are both gated by the single mMobileBill flag and share one
        // fee, and they differ only in the biller string set in onClick.
        View syriatel = view.findViewById(R.id.v_syriatel);
        TextView syriatelTitle = syriatel.findViewById(R.id.tv_operation);
        syriatelTitle.setText(getString(R.string.btn_syriatel));
        syriatelTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_log_syriatel, 0, 0);

        View mtn = view.findViewById(R.id.v_mtn);
        TextView mtnTitle = mtn.findViewById(R.id.tv_operation);
        mtnTitle.setText(getString(R.string.btn_mtn));
        mtnTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_log_mtn, 0, 0);

        View telecom = view.findViewById(R.id.v_telecom);
        TextView telecomTitle = telecom.findViewById(R.id.tv_operation);
        telecomTitle.setText(getString(R.string.btn_telecom));
        telecomTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_logo_telecom_small, 0, 0);

        View transport = view.findViewById(R.id.v_transport);
        TextView transportTitle = transport.findViewById(R.id.tv_operation);
        transportTitle.setText(getString(R.string.btn_transport));
        transportTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_log_transport, 0, 0);

        View water = view.findViewById(R.id.v_water);
        TextView waterTitle = water.findViewById(R.id.tv_operation);
        waterTitle.setText(getString(R.string.btn_water));
        waterTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_logo_water, 0, 0);

        View electricity = view.findViewById(R.id.v_electricity);
        TextView electricityTitle = electricity.findViewById(R.id.tv_operation);
        electricityTitle.setText(getString(R.string.btn_electricity));
        electricityTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_logo_electricity, 0, 0);

        View governorate = view.findViewById(R.id.v_governorate);
        TextView governorateTitle = governorate.findViewById(R.id.tv_operation);
        governorateTitle.setText(getString(R.string.btn_governorate));
        governorateTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_logo_governorate, 0, 0);

        View trafficFine = view.findViewById(R.id.v_traffic_fines);
        TextView trafficFineTitle = trafficFine.findViewById(R.id.tv_operation);
        trafficFineTitle.setText(getString(R.string.btn_traffic_fine));
        trafficFineTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_logo_traffic_fine, 0, 0);

        View citizenService = view.findViewById(R.id.v_citizen_service);
        TextView citizenServiceTitle = citizenService.findViewById(R.id.tv_operation);
        citizenServiceTitle.setText(getString(R.string.btn_citizen_services));
        citizenServiceTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_log_citizen_services, 0, 0);

        View gctf = view.findViewById(R.id.v_gctf);
        TextView gctfTitle = gctf.findViewById(R.id.tv_operation);
        gctfTitle.setText(getString(R.string.btn_gctf));
        gctfTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_logo_gctf, 0, 0);

        View svu = view.findViewById(R.id.v_svu);
        TextView svuTitle = svu.findViewById(R.id.tv_operation);
        svuTitle.setText(getString(R.string.btn_svu));
        svuTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_logo_svu, 0, 0);

        View higherEducation = view.findViewById(R.id.v_higher_education);
        TextView higherEducationTitle = higherEducation.findViewById(R.id.tv_operation);
        higherEducationTitle.setText(getString(R.string.btn_higher_education));
        higherEducationTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_logo_education, 0, 0);

        View generalHousingEstablishment = view.findViewById(R.id.v_general_housing_establishment);
        TextView generalHousingEstablishmentTitle = generalHousingEstablishment.findViewById(R.id.tv_operation);
        generalHousingEstablishmentTitle.setText(getString(R.string.btn_general_housing_establishment));
        generalHousingEstablishmentTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_logo_escan, 0, 0);

        mTvError = view.findViewById(R.id.tv_error);
        // The error button's label and visibility are set by showError, and a click on it calls
        // loadAvailableServices again.
        mBtnErrorAction = view.findViewById(R.id.btn_error_action);

        mBtnErrorAction.setOnClickListener(this);
        balanceInquiry.setOnClickListener(this);
        miniStatement.setOnClickListener(this);
        moneyTransfer.setOnClickListener(this);
        syriatel.setOnClickListener(this);
        mtn.setOnClickListener(this);
        telecom.setOnClickListener(this);
        transport.setOnClickListener(this);
        water.setOnClickListener(this);
        electricity.setOnClickListener(this);
        governorate.setOnClickListener(this);
        trafficFine.setOnClickListener(this);
        citizenService.setOnClickListener(this);
        gctf.setOnClickListener(this);
        svu.setOnClickListener(this);
        higherEducation.setOnClickListener(this);
        generalHousingEstablishment.setOnClickListener(this);

    }

    private void loadAvailableServices() {
        // Switching to PROGRESS first hides any earlier error or data view, which also covers the
        // retry path from the error button.
        showViews(ViewMode.PROGRESS);

        // The endpoint name is appended directly to the user server base, so that base must end
        // with a path separator.
        String url = WebConfiguration.getUserServer() + "get-account-services";

        Map<String, String> params = WebServiceParams.getAccountServicesParams(mAccountId);

        // The progress argument is null because the in-layout mPbLoading already shows loading
        // state for this request.
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                new GetAccountServicesHandler(), null, params,
                Request.Method.POST, TAG);
    }

    /**
     * Callbacks for the services request; success fills the list and shows the tiles, while both
     * error paths fall back to the full-screen error view with a retry button.
     */
    private class GetAccountServicesHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {
            Gson gson = new GsonBuilder().create();

            // The JsonObject is turned back into text and parsed again by Gson into
            // AccountServicesList, so field names in that model must match the response keys.
            AccountServicesList servicesList = gson.fromJson(String.valueOf(response), AccountServicesList.class);
            mAvailableServices = servicesList.getServices_list();
            // showData also runs findAvailableOperationCost, so the flags are set in the same call
            // that makes the tiles visible.
            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // Giving a retry label makes showError show the button, and its click reaches
            // loadAvailableServices through onClick.
            showError(errorResponse.getError_description(),
                    getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {

        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            // errorId is used as a string resource id, so the loader must report failures as
            // resource ids.
            showError(getString(errorId),
                    getString(R.string.error_action_retry));
        }
    }

    /**
     * With showProgress false the tiles stay visible and only the mProgress bottom sheet signals
     * loading; the cost dialog is the shown caller and passes false.
     */
    private void getBalanceData(boolean showProgress) {
        if (showProgress)
            showViews(ViewMode.PROGRESS);

        String url = WebConfiguration.getUserServer() + "balance-inquiry";

        // The balance is requested by account number, not by the account id used for the services
        // list.
        Map<String, String> params = WebServiceParams.getBalanceInquiryParams(mAccountNumber);

        DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                new BalanceInquiryHandler(), mProgress, params,
                Request.Method.POST, TAG);
    }

    private class BalanceInquiryHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {
            Gson gson = new GsonBuilder().create();
            // Only the balance_info part of the parsed response is used; it is passed straight to
            // the dialog.
            BalanceInquiryResponse balanceInquiryResponse = gson.fromJson(String.valueOf(response), BalanceInquiryResponse.class);
            showBalanceInquiryDialog(balanceInquiryResponse.getBalance_info());
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // Balance errors appear in a dialog and not in the full-screen error view, so the
            // tiles stay on screen and usable.
            Utils.showDialog(getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {

        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            // The int overload of Utils.showDialog is used here, so errorId is passed on as is
            // rather than turned into text first.
            Utils.showDialog(getActivity(), errorId);
        }
    }

    /**
     * Walks the service list once and matches each entry's id against the DataConstants ids in
     * order, and an entry whose id matches none of them is ignored. Both getService_id and
     * getStatus are called with equals, so they must be non-null. If an id appears twice, the
     * later entry wins. A service missing from a later response keeps the flag from an earlier
     * load. For example, one entry with the balance-inquiry id, status "ACTIVE" and cost "50" sets
     * mBalanceInquiry to true and mBalanceInquiryCost to "50", and leaves every other flag as it
     * was.
     */
    private void findAvailableOperationCost() {
        for (int i = 0; i < mAvailableServices.size(); i++) {
            if (mAvailableServices.get(i).getService_id().equals(DataConstants.BALANCE_INQUIRY)) {
                mBalanceInquiryCost = mAvailableServices.get(i).getCost();
                // Only the exact string "ACTIVE" enables a service, so any other status, such as a
                // lowercase one, leaves the tile showing the "not active" dialog.
                mBalanceInquiry = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.TRANSFER_MONEY)) {
                mTransferCost = mAvailableServices.get(i).getCost();
                // Transfer is the only service that also keeps a minimum cost, and both values go
                // to the transfer screen.
                mTransferMinCost = mAvailableServices.get(i).getMin_cost();
                mTransfer = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.MINI_STATEMENT)) {
                mMiniStatementCost = mAvailableServices.get(i).getCost();
                mMiniStatement = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.MOBILE_BILL)) {//syriatel - mtn
                mBillMobileCost = mAvailableServices.get(i).getCost();
                mMobileBill = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.MOBILE_TELECOM)) {
                mTelecom = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.TRANSPORT)) {
                mTransport = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.WATER)) {
                mWater = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.ELECTRICITY)) {
                mElectricity = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.DAMASCUS_GOVERNORATE)) {
                mGovernorate = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.TRAFFIC_FINE)) {
                mTrafficFine = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.CITIZEN_SERVICES)) {
                mCitizenService = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.GCTF)) {
                mGCTF = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            } else if (mAvailableServices.get(i).getService_id().equals(DataConstants.SVU)) {
                mSVU = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            }else if (mAvailableServices.get(i).getService_id().equals(DataConstants.HIGHER_EDUCATION)) {
                mHigherEducation = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            }else if (mAvailableServices.get(i).getService_id().equals(DataConstants.GENERAL_HOUSING_ESTABLISHMENT)){
                mGeneralHousingEstablishment = mAvailableServices.get(i).getStatus().equals("ACTIVE");
            }
        }
    }

    /**
     * Builds a non-cancelable dialog whose text is the balance, a space and the currency label, so
     * a balance of "1500" is shown as "1500" followed by that label.
     */
    private void showBalanceInquiryDialog(BalanceInquiry balanceInquiry) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireActivity());
        // The dialog is created before its view and button are set; AlertDialog allows this as
        // long as it happens before show.
        AlertDialog alertDialog = builder.create();

        View view = getLayoutInflater().inflate(R.layout.dialog_balance_inquiry, null);

        TextView balance = view.findViewById(R.id.tv_balance);
        balance.setText(
                balanceInquiry.getBalance()
                        + " " + getResources().getString(R.string.label_syr)
        );

        alertDialog.setView(view);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_ok),
                (dialogInterface, i) -> alertDialog.dismiss());

        // Back presses and outside touches are both blocked, so the OK button is the only way to
        // close the result.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
    }

    /**
     * Shows the balance-inquiry fee before anything is sent; with a cost of "25" the message is
     * the operation-cost text, " 25 " and the currency label. Only Continue sends the request.
     */
    private void showBalanceCostDialog() {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireActivity());
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(R.string.btn_balance_inquiry);

        alertDialog.setMessage(
                getResources().getString(R.string.messgae_operation_cost)
                        + " " + mBalanceInquiryCost
                        + " " + getResources().getString(R.string.label_syr)
        );

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_continue_txt),
                (dialogInterface, i) -> getBalanceData(false));

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                (dialogInterface, i) -> alertDialog.dismiss());

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();
    }

    /**
     * The title is the tile's label, which onClick passes in, so one dialog serves every disabled
     * service.
     */
    private void showNotAvailableOperation(String title) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireActivity());
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(title);

        alertDialog.setMessage(getResources().getString(R.string.not_active_operation));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_ok),
                (dialogInterface, i) -> alertDialog.dismiss());

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();
    }

    /**
     * Works like the balance cost dialog, but Continue moves to the mini-statement screen and does
     * not load anything here.
     */
    private void showMiniStatementCostDialog() {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireActivity());
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(R.string.btn_mini_statement);

        alertDialog.setMessage(
                getResources().getString(R.string.messgae_mini_statement_cost)
                        + " " + mMiniStatementCost
                        + " " + getResources().getString(R.string.label_syr)
        );

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_continue_txt),
                (dialogInterface, i) -> {
                    Bundle bundle = new Bundle();
                    // Only the account number is passed on; the mini-statement cost is shown here
                    // and is not forwarded.
                    bundle.putString("account_number", mAccountNumber);
                    // Inside the lambda, this still refers to the fragment, because lambdas do not
                    // rebind it, so the fragment's nav controller is used.
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_miniTransferFragment, bundle);
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                (dialogInterface, i) -> alertDialog.dismiss());

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();
    }

    private void showData() {
        showViews(ViewMode.DATA);

        if (mAccountSource.equals("Bank Account"))
            mTvAccountType.setText(getString(R.string.label_account_number));
        else
            mTvAccountType.setText(getString(R.string.label_card_number));

        mTvAccountNumber.setText(mAccountNumber);

        // Must run after mAvailableServices is set, which the services success handler does just
        // before calling showData.
        findAvailableOperationCost();
    }

    /**
     * A null errorAction hides the button; any other text shows it with that label.
     */
    private void showError(String errorMessage, String errorAction) {
        mTvError.setText(errorMessage);
        if (errorAction == null) {
            mBtnErrorAction.setVisibility(View.GONE);
        } else {
            mBtnErrorAction.setVisibility(View.VISIBLE);
            mBtnErrorAction.setText(errorAction);
        }

        showViews(ViewMode.ERROR);
    }

    // 0: loading, 1: data, 2: error
    private void showViews(int viewMode) {
        // The null guard makes this a no-op when the views have not been bound yet. Any viewMode
        // other than PROGRESS, DATA or ERROR leaves the visibility unchanged.
        if (mPbLoading == null || mVData == null || mVErrorHolder == null)
            return;

        // Each recognised mode makes exactly one of the three views visible and hides the other
        // two.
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
    public void onClick(View view) {
        // A fresh bundle is made for each tap and filled only on the branches that navigate.
        Bundle bundle = new Bundle();

        // Matching on R.id constants in a switch works because resource ids in the app module are
        // compile-time constants.
        switch (view.getId()) {
            case R.id.v_balance_inquiry:
                // Balance inquiry takes two steps, a cost dialog and then the request, and the
                // request only runs if the user presses Continue.
                if (mBalanceInquiry)
                    showBalanceCostDialog();
                else showNotAvailableOperation(getString(R.string.btn_balance_inquiry));
                break;

            case R.id.v_transfer_money:
                if (mTransfer) {
                    // The transfer screen gets the fee and minimum cost as the raw strings taken
                    // from the services response.
                    bundle.putString("account_number", mAccountNumber);
                    bundle.putString("fee", mTransferCost);
                    bundle.putString("min_cost", mTransferMinCost);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_transferMoneyFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.btn_transfer));
                break;

            case R.id.v_mini_statement:
                if (mMiniStatement)
                    showMiniStatementCostDialog();
                else showNotAvailableOperation(getString(R.string.btn_mini_statement));
                break;

            case R.id.v_syriatel:
                if (mMobileBill) {
                    bundle.putString("account_number", mAccountNumber);
                    bundle.putString("fee", mBillMobileCost);
                    // The two mobile-bill tiles use the same action, flag and fee, and only this
                    // biller string tells the next screen which biller to use.
                    bundle.putString("biller", "BillNSY1");
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_mobileBillsFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_mobile_bill));
                break;

            case R.id.v_mtn:
                if (mMobileBill) {
                    bundle.putString("account_number", mAccountNumber);
                    bundle.putString("fee", mBillMobileCost);
                    bundle.putString("biller", "BillNMT2");
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_mobileBillsFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_mobile_bill));
                break;

            case R.id.v_telecom:
                if (mTelecom) {
                    // This tile and every later service tile pass only the account number to the
                    // screen they open.
                    bundle.putString("account_number", mAccountNumber);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_telecomBillsFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_telecom));

                break;

            case R.id.v_transport:
                if (mTransport) {
                    bundle.putString("account_number", mAccountNumber);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_transportFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_transport));

                break;

            case R.id.v_water:
                if (mWater) {
                    bundle.putString("account_number", mAccountNumber);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_waterBillsFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_water));
                break;

            case R.id.v_electricity:
                if (mElectricity) {
                    bundle.putString("account_number", mAccountNumber);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_electricityBillsFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_electricity));
                break;

            case R.id.v_governorate:
                if (mGovernorate) {
                    bundle.putString("account_number", mAccountNumber);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_damascusGovernorateFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_governorate));
                break;

            case R.id.v_traffic_fines:
                if (mTrafficFine) {
                    bundle.putString("account_number", mAccountNumber);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_trafficFinesBillsFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_traffic_fine));
                break;

            case R.id.v_citizen_service:
                if (mCitizenService) {
                    bundle.putString("account_number", mAccountNumber);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_citizenServicesBillsFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_citizen_services));
                break;

            case R.id.v_gctf:
                if (mGCTF) {
                    bundle.putString("account_number", mAccountNumber);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_gctfBillsFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_gctf));
                break;

            case R.id.v_svu:
                if (mSVU) {
                    bundle.putString("account_number", mAccountNumber);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_svuBillsFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_svu));
                break;

            case R.id.v_higher_education:
                if (mHigherEducation) {
                    bundle.putString("account_number", mAccountNumber);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_higherEducationBillsFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_higher_education));
                break;

            case R.id.v_general_housing_establishment:
                if (mGeneralHousingEstablishment) {
                    bundle.putString("account_number", mAccountNumber);
                    NavHostFragment.findNavController(this).navigate(R.id.action_accountDetailsFragment_to_generalHousingEstablishmentBillsFragment, bundle);
                } else showNotAvailableOperation(getString(R.string.title_general_housing_establishment));
                break;

            case R.id.btn_error_action:
                // Retry repeats the full services load, which switches back to PROGRESS and
                // rebuilds the flags on success.
                loadAvailableServices();
                break;

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every request from this screen carries TAG, so cancelling by that tag on detach stops
        // pending requests whose handlers call getString and requireActivity on this fragment.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }
}
