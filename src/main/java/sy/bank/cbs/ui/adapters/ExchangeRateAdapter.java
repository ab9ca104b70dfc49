/*
 * Feeds a RecyclerView a price table whose first row is a bold, accent-coloured heading and whose
 * other rows each show one ExchangePrice's title, buy and sell values. Adapter position 0 maps to
 * the heading, and position n maps to list index n - 1, so getItemCount adds one to the list size.
 * Holders are recycled between heading and data rows, so each bind restyles every view it touches.
 * Rows alternate between two background colours.
 */
package sy.bank.cbs.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sy.bank.cbs.R;
import sy.bank.cbs.models.ExchangePrice;

public class ExchangeRateAdapter extends RecyclerView.Adapter<ExchangeRateAdapter.ItemViewHolder>{
    private Context mContext;
    /**
     * Holds only data rows. The heading row is not stored here, so adapter position n reads index
     * n - 1.
     */
    private List<ExchangePrice> mPrices;

    public ExchangeRateAdapter(Context context, List<ExchangePrice> prices) {
        mContext = context;
        mPrices = prices;
    }

    @NonNull
    @Override
    public ExchangeRateAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_exchange_price, viewGroup, false);
        return new ExchangeRateAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExchangeRateAdapter.ItemViewHolder holder, int position) {
        if (position == 0) {
            holder.mTvCurrency.setText(mContext.getResources().getString(R.string.label_currency));
            holder.mTvPurchase.setText(mContext.getResources().getString(R.string.label_purchase));
            holder.mTvSell.setText(mContext.getResources().getString(R.string.label_sell));
            // Clears any rate arrow left on a recycled holder that last showed a data row.
            holder.mTvPurchase.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            holder.mTvCurrency.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            holder.mTvPurchase.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            holder.mTvSell.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            holder.mTvCurrency.setTypeface(null, Typeface.BOLD);
            holder.mTvPurchase.setTypeface(null, Typeface.BOLD);
            holder.mTvSell.setTypeface(null, Typeface.BOLD);
        } else {
            // Shifts by one for the heading: position 1 reads index 0, and position 3 reads index
            // 2.
            ExchangePrice exchangePrice = mPrices.get(position - 1);
            holder.mTvCurrency.setText(exchangePrice.getTitle());
            holder.mTvPurchase.setText(exchangePrice.getBuy());
            holder.mTvSell.setText(exchangePrice.getSale());
            holder.mTvCurrency.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.mTvPurchase.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.mTvSell.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.mTvCurrency.setTypeface(null, Typeface.NORMAL);
            holder.mTvPurchase.setTypeface(null, Typeface.NORMAL);
            holder.mTvSell.setTypeface(null, Typeface.NORMAL);

            // price_change must be numeric text for parseFloat. A positive value shows the up
            // arrow, a negative one the down arrow, and zero the equal sign; for example "0.5"
            // shows up, "-2" shows down and "0" shows equal.
            if (Float.parseFloat(exchangePrice.getPrice_change()) > 0) {
                holder.mTvPurchase.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_rate_up), null);
            } else if (Float.parseFloat(exchangePrice.getPrice_change()) < 0) {
                holder.mTvPurchase.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_rate_down), null);
            } else if (Float.parseFloat(exchangePrice.getPrice_change()) == 0) {
                holder.mTvPurchase.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_rate_equal), null);
            }
        }
        // Odd positions get the smoky background and even ones get white, so the heading at
        // position 0 is white, position 1 is smoky and position 2 is white.
        if (position % 2 > 0) {
            holder.mVRoot.setBackgroundColor(mContext.getResources().getColor(R.color.smoky));
        } else {
            holder.mVRoot.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the heading, so an empty list still yields a count of 1 and shows just
        // the heading.
        return mPrices.size() + 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvCurrency, mTvPurchase, mTvSell;
        /**
         * Field initialisers run after super(itemView), so itemView is already set when rootView
         * is looked up.
         */
        private View mVRoot = itemView.findViewById(R.id.rootView);

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvCurrency = itemView.findViewById(R.id.tv_currency);
            mTvPurchase = itemView.findViewById(R.id.tv_purchase_price);
            mTvSell = itemView.findViewById(R.id.tv_sell_price);
        }
    }
}
