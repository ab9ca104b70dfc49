/*
 * Binds a list of Service entries to service rows, each with a title and an icon fetched through
 * the shared Volley image loader. The adapter position is the list index. Outside the home screen,
 * a tap on a row navigates from the services list to the service/loan details screen, with the
 * service id in a bundle under item_id.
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

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ItemViewHolder> {
    private Context mContext;
    private List<Service> mServices;
    /**
     * Fixed at construction, so the tap-to-navigate choice is the same for every row of one
     * adapter.
     */
    private Boolean mIsHome;

    public ServicesAdapter(Context context, List<Service> services, Boolean isHome) {
        mContext = context;
        mServices = services;
        mIsHome = isHome;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_service, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        Service service = mServices.get(position);
        holder.mTvType.setText(service.getTitle());
        // A null icon becomes a single-space URL. The holder sets ic_default_service as both the
        // default and the error image for this view.
        if (service.getIcon() == null) {
            holder.mIvType.setImageUrl(" ", VolleySingleton.getInstance().getImageLoader());
        } else {
            holder.mIvType.setImageUrl(service.getIcon(), VolleySingleton.getInstance().getImageLoader());
        }

        Bundle bundle = new Bundle();
        // The id goes under item_id. A fresh bundle on each bind keeps each row's listener tied to
        // its own service.
        bundle.putString("item_id",service.getId());
        if (!mIsHome){
            holder.mVRoot.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_servicesFragment_to_serviceLoanDetailsFragment,
                    bundle));
        }
    }

    @Override
    public int getItemCount() {
        return mServices.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvType;
        private NetworkImageView mIvType;
        private View mVRoot = itemView.findViewById(R.id.rootView);

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvType = itemView.findViewById(R.id.tv_title);
            mIvType = itemView.findViewById(R.id.iv_type);
            // Set once when the holder is created, so these fallback images carry over to every
            // row later bound to this holder.
            mIvType.setDefaultImageResId(R.drawable.ic_default_service);
            mIvType.setErrorImageResId(R.drawable.ic_default_service);
        }
    }
}
