/*
 * Binds accounts and cards to list rows. Each row navigates to account details through the
 * navigation action, with its number, id and source in a bundle. A header label starts each run of
 * rows that share a source, so the list needs to arrive grouped by source.
 */
package sy.bank.cbs.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sy.bank.cbs.R;
import sy.bank.cbs.models.Account;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ItemViewHolder> {

    private List<Account> mAccounts;
    private Context mContext;

    public AccountAdapter(Context context, List<Account> items) {
        mContext = context;
        mAccounts = items;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_account, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Account account = mAccounts.get(position);

        // A header is shown only where the source differs from the previous row. For sources [Bank
        // Account, Bank Account, Card], headers appear at positions 0 and 2. Visibility is set on
        // every bind because holders are recycled.
        if(position > 0) {
            String lastSource = mAccounts.get(position - 1).getAccount_source();
            if (account.getAccount_source().equals(lastSource)) {
                holder.mTvAccountHeader.setVisibility(View.GONE);
            } else {
                holder.mTvAccountHeader.setVisibility(View.VISIBLE);
                holder.mTvAccountHeader.setText(mContext.getString(R.string.label_my_cards));
            }
        }else{
            holder.mTvAccountHeader.setVisibility(View.VISIBLE);
        }

        holder.mTvAccountNumber.setText(account.getAccount_number());
        // Only the exact source "Bank Account" gets the account icon, labels and header text. Any
        // other source is shown as a card.
        if (account.getAccount_source().equals("Bank Account")) {
            holder.mTvAccountHeader.setText(mContext.getString(R.string.label_my_accounts));
            holder.mIvType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_account));
            holder.mTvType.setText(mContext.getString(R.string.label_account_number));
        } else {
            holder.mTvAccountHeader.setText(mContext.getString(R.string.label_my_cards));
            holder.mIvType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_card));
            holder.mTvType.setText(mContext.getString(R.string.label_card_number));
        }

        // This bundle goes to the destination as its arguments through the navigation action.
        Bundle result = new Bundle();
        result.putString("account_number", account.getAccount_number());
        result.putString("account_id", account.getAccount_id());
        result.putString("account_type", account.getAccount_source());

        // The listener is rebuilt on every bind so that it carries this row's bundle rather than a
        // recycled one.
        holder.mVRoot.setOnClickListener(Navigation.createNavigateOnClickListener(
                R.id.action_myAccountsFragment_to_accountDetailsFragment, result));
    }

    @Override
    public int getItemCount() {
        return mAccounts.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private View mVRoot;
        private TextView mTvType, mTvAccountNumber, mTvAccountHeader;
        private ImageView mIvType;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            mVRoot = itemView.findViewById(R.id.rootView);
            mTvAccountHeader = itemView.findViewById(R.id.tv_accounts_header);
            mTvType = itemView.findViewById(R.id.tv_title);
            mTvAccountNumber= itemView.findViewById(R.id.tv_account_number);
            mIvType = itemView.findViewById(R.id.iv_type);

        }

    }
}
