/*
 * Binds a list of Service entries to loan rows, each showing a title and an icon loaded through
 * the shared Volley image loader. The adapter position is used directly as the list index. When
 * the adapter is not on the home screen, tapping a row navigates from the loans list to the
 * details screen and passes the service id under the key item_id.
 */
package sy.bank.cbs.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import sy.bank.cbs.R;
import sy.bank.cbs.models.Service;
import sy.bank.cbs.network.VolleySingleton;

public class LoanAdapter extends RecyclerView.Adapter<LoanAdapter.ItemViewHolder> {
    private Context mContext;
    private List<Service> mLoans;
    /**
     * Set once in the constructor, so either every row of one adapter gets a navigation listener
     * here or none does.
     */
    private Boolean mIsHome;

    public LoanAdapter(Context context, List<Service> loans, Boolean isHome) {
        mContext = context;
        mLoans = loans;
        mIsHome = isHome;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_loan, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        Service service = mLoans.get(position);
        holder.mTvType.setText(service.getTitle());
        // A missing icon is replaced by a single-space URL. The holder sets ic_default_loan as
        // both the default and the error image for this view.
        if (service.getIcon() == null) {
            holder.mIvType.setImageUrl(" ", VolleySingleton.getInstance().getImageLoader());
        } else {
            holder.mIvType.setImageUrl(service.getIcon(), VolleySingleton.getInstance().getImageLoader());
        }

        Bundle bundle = new Bundle();
        // The details screen receives the id under item_id. The bundle is built on each bind, so
        // every row carries its own id.
        bundle.putString("item_id",service.getId());
        if (!mIsHome){
            holder.mVRoot.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_loansFragment_to_serviceLoanDetailsFragment,
                    bundle));
        }
    }

    @Override
    public int getItemCount() {
        return mLoans.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvType;
        private NetworkImageView mIvType;
        private View mVRoot = itemView.findViewById(R.id.rootView);

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvType = itemView.findViewById(R.id.tv_title);
            mIvType = itemView.findViewById(R.id.iv_type);
            // Set once per holder, so these fallback images apply to every row later bound to it.
            mIvType.setDefaultImageResId(R.drawable.ic_default_loan);
            mIvType.setErrorImageResId(R.drawable.ic_default_loan);
        }
    }
}
