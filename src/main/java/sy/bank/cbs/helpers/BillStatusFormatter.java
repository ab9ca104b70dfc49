/*
 * Maps a bill status code from DataConstants to its localized label in the app's string resources,
 * falling back to an empty string for any code it does not know.
 */
package sy.bank.cbs.helpers;

import android.content.Context;

import sy.bank.cbs.R;

import static sy.bank.cbs.helpers.DataConstants.BILL_CLOSED;
import static sy.bank.cbs.helpers.DataConstants.BILL_EXPIRED;
import static sy.bank.cbs.helpers.DataConstants.BILL_NEW;
import static sy.bank.cbs.helpers.DataConstants.BILL_OVER_PAID;
import static sy.bank.cbs.helpers.DataConstants.BILL_PAID;
import static sy.bank.cbs.helpers.DataConstants.BILL_PARTIAL_PAID;
import static sy.bank.cbs.helpers.DataConstants.BILL_UPDATED;

public class BillStatusFormatter {
    /**
     * Each known status is compared in turn with exact, case-sensitive equals, so "billpaid"
     * yields "". Because equals is called on billStatus, a null status throws NullPointerException
     * instead of returning "".
     */
    public static String getDisplayName(String billStatus, Context context) {
        return billStatus.equals(BILL_NEW) ? context.getResources().getString(R.string.bill_new) :
                billStatus.equals(BILL_UPDATED) ? context.getResources().getString(R.string.bill_updated) :
                        billStatus.equals(BILL_PAID) ? context.getResources().getString(R.string.bill_paid) :
                                billStatus.equals(BILL_PARTIAL_PAID) ? context.getResources().getString(R.string.bill_partial_paid) :
                                        billStatus.equals(BILL_OVER_PAID) ? context.getResources().getString(R.string.bill_over_paid) :
                                                billStatus.equals(BILL_EXPIRED) ? context.getResources().getString(R.string.bill_expired) :
                                                        billStatus.equals(BILL_CLOSED) ? context.getResources().getString(R.string.bill_closed) :
                                                                "";

    }
}
