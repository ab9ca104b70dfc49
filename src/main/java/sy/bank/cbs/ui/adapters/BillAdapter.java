/*
 * Shows bills as expandable rows with amounts, dates and status. Unpaid bills also get a pay
 * button and an optional selection checkbox. Expansion and selection live on each Bill object. A
 * click updates the model and calls notifyItemChanged, and onBindViewHolder then redraws the row
 * from the model. Pay clicks and selection changes go to the BillItemClickListener supplied by the
 * screen.
 */
package sy.bank.cbs.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sy.bank.cbs.R;
import sy.bank.cbs.helpers.BillStatusFormatter;
import sy.bank.cbs.helpers.DateFormatter;
import sy.bank.cbs.models.Bill;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.ItemViewHolder> {


    private List<Bill> mBills;
    private Context mContext;
    /**
     * Receives pay clicks by adapter position, and selection changes.
     */
    private final BillItemClickListener mBillItemListener;
    /**
     * When false, checkboxes stay hidden for every bill.
     */
    private boolean mIsSelectItemsAvailable;
    /**
     * Label text shown beside each bill number, supplied by the screen.
     */
    private String mBillNumLabel;
    private boolean mHideIssueDate;


    public BillAdapter(Context context, List<Bill> items, BillItemClickListener listener, boolean isSelectionEnabled,
                       String billLabel, boolean hideIssueDate) {
        mContext = context;
        mBills = items;
        mBillItemListener = listener;
        mIsSelectItemsAvailable = isSelectionEnabled;
        mBillNumLabel = billLabel;
        mHideIssueDate = hideIssueDate;
    }

    @NonNull
    @Override
    public BillAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bill_details, parent, false);
        return new BillAdapter.ItemViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Bill bill = mBills.get(position);

        // Expansion state is read from the Bill, so it survives scrolling and holder reuse.
        boolean expanded = bill.getExpanded();

        holder.mTvLabelBillNumber.setText(mBillNumLabel);
        holder.mTvBillNumber.setText(bill.getBillNo());
        // Amounts are shown as the raw value followed by the currency label.
        holder.mTvAmount.setText(bill.getDueAmount() + " " + mContext.getResources().getString(R.string.label_syr));
        holder.mTvFeeAmount.setText(bill.getFeeAmount() + " " + mContext.getResources().getString(R.string.label_syr));
        // The issue date is hidden when the screen hides issue dates or the bill has none, so a
        // recycled holder never keeps another bill's date.
        if (mHideIssueDate || bill.getIssueDate() == null) {
            holder.mTvIssueDate.setVisibility(View.GONE);
            holder.mTvLabelIssueDate.setVisibility(View.GONE);
        } else {
            holder.mTvIssueDate.setVisibility(View.VISIBLE);
            holder.mTvLabelIssueDate.setVisibility(View.VISIBLE);
            holder.mTvIssueDate.setText(DateFormatter.getDate(bill.getIssueDate()));
        }

        // Dates that are null clear the previous holder's text.
        if (bill.getOpenDate() != null)
            holder.mTvOpenDate.setText(DateFormatter.getDate(bill.getOpenDate()));
        else holder.mTvOpenDate.setText("");
        if (bill.getDueDate() != null)
            holder.mTvDueDate.setText(DateFormatter.getDate(bill.getDueDate()));
        else holder.mTvDueDate.setText("");
        // The status text comes from BillStatusFormatter, while the raw status decides the pay
        // button and checkbox below.
        holder.mTvBillStatus.setText(BillStatusFormatter.getDisplayName(bill.getBillStatus(), mContext));
        holder.mTvOtherInfo.setText(bill.getMessage());

        holder.mVExpandable.setVisibility(expanded ? View.VISIBLE : View.GONE);

        // Pay is offered only for "BillNew" and "BillPartialPd"; any other status hides it.
        holder.mBtnPay.setVisibility(bill.getBillStatus().equals("BillNew") || bill.getBillStatus().equals("BillPartialPd") ? View.VISIBLE : View.GONE);

        holder.mIvArrow.setImageResource(expanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);

        // The checked state is restored from the model on each bind, because a recycled checkbox
        // keeps its previous state.
        holder.mCbSelect.setChecked(bill.isSelected());

        // With selection enabled, the checkbox follows the same status rule as the pay button.
        if (mIsSelectItemsAvailable)
            holder.mCbSelect.setVisibility(bill.getBillStatus().equals("BillNew") || bill.getBillStatus().equals("BillPartialPd") ? View.VISIBLE : View.GONE);
        else holder.mCbSelect.setVisibility(View.GONE);


    }

    @Override
    public int getItemCount() {
        return mBills.size();
    }

    public interface BillItemClickListener {
        void onPayClicked(int position);

        /**
         * Gets only the new checked state, not the position.
         */
        void onItemSelected(boolean isSelected);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private CheckBox mCbSelect;
        private ConstraintLayout mVHeader;
        private LinearLayout mVExpandable;
        private TextView mTvLabelBillNumber, mTvBillNumber, mTvAmount, mTvFeeAmount,
                mTvOpenDate, mTvDueDate, mTvBillStatus, mTvIssueDate, mTvLabelIssueDate;
        private ImageView mIvArrow;
        private Button mBtnPay;
        private TextView mTvOtherInfo;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            mCbSelect = itemView.findViewById(R.id.cb_select);
            mVHeader = itemView.findViewById(R.id.v_headr);
            mVExpandable = itemView.findViewById(R.id.v_expanded);
            mTvLabelBillNumber = itemView.findViewById(R.id.tv_label_bill_number);
            mTvBillNumber = itemView.findViewById(R.id.tv_bil_number);
            mTvAmount = itemView.findViewById(R.id.tv_amount);
            mIvArrow = itemView.findViewById(R.id.iv_arrow);
            mTvFeeAmount = itemView.findViewById(R.id.tv_fee);
            mTvLabelIssueDate = itemView.findViewById(R.id.tv_label_issue_date);
            mTvIssueDate = itemView.findViewById(R.id.tv_issue_date);
            mTvOpenDate = itemView.findViewById(R.id.tv_open_date);
            mTvDueDate = itemView.findViewById(R.id.tv_due_date);
            mTvBillStatus = itemView.findViewById(R.id.tv_status);
            mTvOtherInfo = itemView.findViewById(R.id.tv_other);
            mBtnPay = itemView.findViewById(R.id.btn_pay);


            // Tapping the header flips the bill's expanded flag. The rebind then shows or hides
            // the details and swaps the arrow.
            mVHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // get the current item according to its position
                    Bill bill = mBills.get(getAdapterPosition());

                    // change the expansion state of the item
                    bill.setExpanded(!bill.getExpanded());

                    // Notify just this view holder's item changed
                    notifyItemChanged(getAdapterPosition());

                }
            });


            // The checkbox state is written to the bill before notifying, so the rebind keeps it
            // checked.
            mCbSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // get the current item according to its position
                    Bill bill = mBills.get(getAdapterPosition());

                    // select the current position
                    bill.setSelected(mCbSelect.isChecked());

                    // Notify just this view holder's item changed
                    notifyItemChanged(getAdapterPosition());

                    // Called after the model update, so the selection is already stored on the
                    // bill when the listener runs.
                    mBillItemListener.onItemSelected(mCbSelect.isChecked());
                }
            });


            mBtnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes the adapter position at click time, not the position from when the
                    // row was bound.
                    mBillItemListener.onPayClicked(getAdapterPosition());
                }
            });


        }

    }
}
