/*
 * Shows the home screen with three cards for e-services, services and loans, and sends the user to
 * the matching screen through the navigation controller. Every card reuses the same inner layout,
 * so init finds the title, description and icon inside each card and fills them, then registers
 * the fragment as each card's click listener.
 */
package sy.bank.cbs.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import sy.bank.cbs.R;
import sy.bank.cbs.ui.activities.HomeActivity;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MainFragment_TAG";
    private CardView mVeServices, mVServices, mVLoans;
    private TextView mTvServicesTitle, mTvServicesDesc;
    private TextView mTv_e_ServicesTitle, mTv_e_ServicesDesc;
    private TextView mTvLoansTitle, mTvLoansDesc;
    private ImageView mIvServices, mIv_e_Services, mIvLoans;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Sets the toolbar title, then fills the three cards in turn; each lookup is scoped to its
     * card because all three share the ids tv_title, tv_description and iv_type.
     */
    private void init(View view) {

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_home);

        mVeServices = view.findViewById(R.id.v_e_services);
        // Searching from the card view returns that card's own title; searching from the root view
        // would return the first card's copy every time.
        mTvServicesTitle = mVeServices.findViewById(R.id.tv_title);
        mTvServicesDesc = mVeServices.findViewById(R.id.tv_description);
        mIvServices = mVeServices.findViewById(R.id.iv_type);
        mTvServicesTitle.setText(getString(R.string.title_e_services));
        mTvServicesDesc.setText(getString(R.string.e_servises_description));
        mIvServices.setImageResource(R.drawable.ic_e_services_home);

        // Reuses the same three fields for the second card, so after init they point at the
        // services card's views.
        mVServices = view.findViewById(R.id.v_services);
        mTvServicesTitle = mVServices.findViewById(R.id.tv_title);
        mTvServicesDesc = mVServices.findViewById(R.id.tv_description);
        mIvServices = mVServices.findViewById(R.id.iv_type);
        mTvServicesTitle.setText(getString(R.string.title_services));
        mTvServicesDesc.setText(getString(R.string.services_description));
        mIvServices.setImageResource(R.drawable.ic_services_home);

        mVLoans = view.findViewById(R.id.v_loans);
        mTvLoansTitle = mVLoans.findViewById(R.id.tv_title);
        mTvLoansDesc = mVLoans.findViewById(R.id.tv_description);
        mIvLoans = mVLoans.findViewById(R.id.iv_type);
        mTvLoansTitle.setText(getString(R.string.title_loans));
        mTvLoansDesc.setText(getString(R.string.loans_description));
        mIvLoans.setImageResource(R.drawable.ic_loans_home);

        // Add click listener for e-Services, Services and Loans
        mVeServices.setOnClickListener(this);
        mVServices.setOnClickListener(this);
        mVLoans.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each card id maps to one navigation action from the home destination; clicks on other
        // views do nothing.
        switch (view.getId()) {

            case R.id.v_e_services:
                NavHostFragment.findNavController(this).
                        navigate(R.id.action_mainFragment_to_myAccountsFragment);
                break;

            case R.id.v_services:
                NavHostFragment.findNavController(this).
                        navigate(R.id.action_mainFragment_to_servicesFragment);
                break;

            case R.id.v_loans:
                NavHostFragment.findNavController(this).
                        navigate(R.id.action_mainFragment_to_loansFragment);
                break;
        }
    }
}
