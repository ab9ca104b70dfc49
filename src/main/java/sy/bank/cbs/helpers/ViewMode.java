/*
 * Integer codes for four screen states: progress, data, error and guest.
 */
package sy.bank.cbs.helpers;

public class ViewMode {
    public static final int PROGRESS = 0;
    public static final int DATA = 1;
    public static final int ERROR = 2;
    public static final int GUEST = 3;
}
