/*
 * Renders a mini-statement list in which every row shows one Transaction's code, date and amount.
 * The first row also reveals a header block with the account's type label, number and balance,
 * taken from the enclosing TransactionsList. The transactions list is read once in the
 * constructor, and the adapter position maps directly to its index. Because holders are recycled,
 * each bind sets the header's visibility explicitly for the first row and for every later one.
 */
package sy.bank.cbs.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sy.bank.cbs.R;
import sy.bank.cbs.models.Transaction;
import sy.bank.cbs.models.TransactionsList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ItemViewHolder> {
    private Context mContext;
    private TransactionsList mData;
    /**
     * Taken from data at construction. getItemCount and onBindViewHolder both read this list.
     */
    private List<Transaction> mTransactions;

    public TransactionAdapter(Context context, TransactionsList data) {
        mContext = context;
        mData = data;
        mTransactions = data.getTransactions();
    }

    @NonNull
    @Override
    public TransactionAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_transaction, viewGroup, false);
        return new TransactionAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionAdapter.ItemViewHolder holder, int position) {
        Transaction transaction = mTransactions.get(position);
        holder.mTvOperationName.setText(transaction.getTransCode());
        holder.mTvDate.setText(transaction.getDate());
        holder.mTvAmount.setText(transaction.getAmount());
        // Only position 0 carries the header, so an empty transactions list shows no header or
        // account details at all.
        if (position > 0) {
            holder.mVHeader.setVisibility(View.GONE);
            holder.mTvTitle.setVisibility(View.GONE);
        } else {
            holder.mVHeader.setVisibility(View.VISIBLE);
            // The mini-statement title view stays hidden on every row, including the header row.
            holder.mTvTitle.setVisibility(View.GONE);
            // Only the exact text "Bank Account" selects the account-number label. Any other
            // source value gets the card-number label.
            if (mData.getAccount_source().equals("Bank Account")) {
                holder.mTvAccountType.setText(mContext.getResources().getString(R.string.label_account_number));
            } else {
                holder.mTvAccountType.setText(mContext.getResources().getString(R.string.label_card_number));
            }
            holder.mTvAccountNumber.setText(mData.getAccount_number());
            holder.mTvBalance.setText(mData.getBalance());
        }
    }

    @Override
    public int getItemCount() {
        return mTransactions.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvAccountType, mTvAccountNumber, mTvBalance, mTvTitle, mTvOperationName, mTvDate, mTvAmount;
        /**
         * Initialised after super(itemView) has run, so itemView is already available for the
         * lookup.
         */
        private View mVHeader = itemView.findViewById(R.id.v_header);

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvAccountType = itemView.findViewById(R.id.tv_title);
            mTvAccountNumber = itemView.findViewById(R.id.tv_account_number);
            mTvBalance = itemView.findViewById(R.id.tv_balance);
            mTvTitle = itemView.findViewById(R.id.tv_label_Mini_statement);
            mTvOperationName = itemView.findViewById(R.id.tv_operation_name);
            mTvDate = itemView.findViewById(R.id.tv_date);
            mTvAmount = itemView.findViewById(R.id.tv_amount);
        }
    }
}
