/*
 * Builds the form-field maps that each server call posts, one static method per call, each
 * returning a new HashMap keyed by the server's field names. Every value goes through the private
 * put helper, so the keys in a result depend on which arguments were non-null. The water,
 * electricity, GCTF and SVU payment builders start from the map getBillPaymentParams returns and
 * add their extra fields to it, and the traffic-fines builder returns that map unchanged. No
 * method reads or keeps shared state, so calls can come in any order, and a map's iteration order
 * is not fixed.
 */
package sy.bank.cbs.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of each request, one builder per call. Volley refuses a field whose value is null,
 * so a null argument leaves its field out instead.
 */
public class WebServiceParams {

    /**
     * grant_type is put with a constant, so the map always holds that key even when both arguments
     * are null; for example ("user1", null) gives {grant_type=password, username=user1}.
     */
    public static Map<String, String> getLoginParams(String username, String password) {
        Map<String, String> params = new HashMap<>();
        put(params, "grant_type", "password");
        put(params, "username", username);
        put(params, "password", password);
        return params;
    }

    /**
     * Both values are sent exactly as given; nothing here checks the platform name or the version
     * format.
     */
    public static Map<String, String> getCheckMobileVersionParams(String platform, String version) {
        Map<String, String> params = new HashMap<>();
        put(params, "platform", platform);
        put(params, "version", version);
        return params;
    }

    /**
     * The mobile is sent as typed, with no normalisation of spaces or a country prefix.
     */
    public static Map<String, String> getSendActivationCodeParams(String username, String mobile) {
        Map<String, String> params = new HashMap<>();
        put(params, "username", username);
        put(params, "mobile", mobile);
        return params;
    }

    /**
     * The password and its confirmation travel as two separate fields; nothing here compares them,
     * so any mismatch is left for the server to report.
     */
    public static Map<String, String> getActivateAccountParams(String username, String password,
                                                               String passwordConfirmation, String code) {
        Map<String, String> params = new HashMap<>();
        put(params, "username", username);
        put(params, "password", password);
        put(params, "password_confirmation", passwordConfirmation);
        put(params, "code", code);
        return params;
    }

    /**
     * None of the four fields is required here; four null arguments give an empty map.
     */
    public static Map<String, String> getSendFeedbackParams(String name, String email, String subject, String message) {
        Map<String, String> params = new HashMap<>();
        put(params, "name", name);
        put(params, "email", email);
        put(params, "subject", subject);
        put(params, "message", message);
        return params;
    }

    /**
     * A null id gives an empty map, so the request then carries no id field at all.
     */
    public static Map<String, String> getServiceDetailsParams(String id) {
        Map<String, String> params = new HashMap<>();
        put(params, "id", id);
        return params;
    }

    /**
     * Either a city id (all ATMs or branches of that city) or a position (the nearest ones).
     */
    public static Map<String, String> getAtmParams(String cityId, String latitude, String longitude) {
        // All three fields are put whenever they are non-null, so a caller picks one mode by
        // passing null for the other: (null, "33.5", "36.3") sends only latitude and longitude,
        // ("7", null, null) sends only city_id. Passing all three sends both kinds.
        Map<String, String> params = new HashMap<>();
        put(params, "city_id", cityId);
        put(params, "latitude", latitude);
        put(params, "longitude", longitude);
        return params;
    }

    /**
     * The key here is account_id, while the balance and transaction builders key the account as
     * account_number.
     */
    public static Map<String, String> getAccountServicesParams(String accountId) {
        Map<String, String> params = new HashMap<>();
        put(params, "account_id", accountId);
        return params;
    }

    /**
     * The amount and account are not part of this map; only the account number goes.
     */
    public static Map<String, String> getBalanceInquiryParams(String accountNumber) {
        Map<String, String> params = new HashMap<>();
        put(params, "account_number", accountNumber);
        return params;
    }

    /**
     * For the same argument this builds exactly the map getBalanceInquiryParams builds, so only
     * the endpoint a caller posts it to tells the two calls apart.
     */
    public static Map<String, String> getTransactionsParams(String accountNumber) {
        Map<String, String> params = new HashMap<>();
        put(params, "account_number", accountNumber);
        return params;
    }

    /**
     * type tells the server which operation the one-time code is for.
     */
    public static Map<String, String> getOTPParams(String type) {
        // A null type gives an empty map.
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return params;
    }

    public static Map<String, String> getTransferMoneyParams(String fromAccountNumber, String cvv2, String toAccountNumber,
                                                             String amount, String transId, String otp) {
        // The OTP and trans_id go in the same map as the transfer fields. The amount is text and
        // is not parsed here, so "50000.00" is sent as those exact characters.
        Map<String, String> params = new HashMap<>();
        put(params, "from_account_number", fromAccountNumber);
        put(params, "cvv2", cvv2);
        put(params, "to_account_number", toAccountNumber);
        put(params, "amount", amount);
        put(params, "trans_id", transId);
        put(params, "otp", otp);
        return params;
    }

    public static Map<String, String> getMobileBillInquiryParams(String accountNumber, String mobile, String biller,
                                                                 String ivrCode, String serviceCode) {
        // These five fields are also the first five of the mobile payment map below, which builds
        // them again rather than calling this method.
        Map<String, String> params = new HashMap<>();
        put(params, "account_number", accountNumber);
        put(params, "mobile", mobile);
        put(params, "biller", biller);
        put(params, "ivr_code", ivrCode);
        put(params, "service_code", serviceCode);
        return params;
    }

    public static Map<String, String> getMobileBillPaymentParams(String accountNumber, String mobile, String biller,
                                                                 String ivrCode, String serviceCode, String amount,
                                                                 String transId, String otp) {
        // The inquiry's five fields plus amount, trans_id and otp. Changing a field name in the
        // inquiry builder does not change it here.
        Map<String, String> params = new HashMap<>();
        put(params, "account_number", accountNumber);
        put(params, "mobile", mobile);
        put(params, "biller", biller);
        put(params, "ivr_code", ivrCode);
        put(params, "service_code", serviceCode);
        put(params, "amount", amount);
        put(params, "trans_id", transId);
        put(params, "otp", otp);
        return params;
    }

    public static Map<String, String> getPhoneBillInquiryParams(String phone, String serviceCode) {
        // The phone number and service code are sent as given.
        Map<String, String> params = new HashMap<>();
        put(params, "phone", phone);
        put(params, "service_code", serviceCode);
        return params;
    }

    public static Map<String, String> getTransportBillInquiryParams(String transactionNumber, String serviceCode) {
        // Builds the same key set as the Damascus governorate inquiry below; only the method name
        // differs.
        Map<String, String> params = new HashMap<>();
        put(params, "transaction_number", transactionNumber);
        put(params, "service_code", serviceCode);
        return params;
    }

    /**
     * Also used by the citizen services inquiry.
     */
    public static Map<String, String> getDamascusGovernorateBillInquiryParams(String transactionNumber, String serviceCode) {
        // Same two keys as the transport inquiry; a null serviceCode leaves only
        // transaction_number.
        Map<String, String> params = new HashMap<>();
        put(params, "transaction_number", transactionNumber);
        put(params, "service_code", serviceCode);
        return params;
    }

    public static Map<String, String> getGeneralHousingEstablishmentBillInquiryParams(String personalNumber, String serviceCode) {
        // The personal number and service code are sent as given.
        Map<String, String> params = new HashMap<>();
        put(params, "personal_number", personalNumber);
        put(params, "service_code", serviceCode);
        return params;
    }

    public static Map<String, String> getHigherEducationBillInquiryParams(String subscriptionNumber, String iktNumber,
                                                                          String serviceCode) {
        // Three independent fields; any null one is simply absent.
        Map<String, String> params = new HashMap<>();
        put(params, "subscription_number", subscriptionNumber);
        put(params, "ikt_number", iktNumber);
        put(params, "service_code", serviceCode);
        return params;
    }

    /**
     * includePaid is "1" to list paid bills too, "0" otherwise.
     */
    public static Map<String, String> getWaterBillInquiryParams(String barcode, String meterNumber, String serviceCode,
                                                                String includePaid, String governorateCode) {
        // Barcode and meter number are separate fields. Whichever of them is null is dropped, so
        // the server receives only the identifier the caller supplied.
        Map<String, String> params = new HashMap<>();
        put(params, "barcode", barcode);
        put(params, "meter_number", meterNumber);
        put(params, "service_code", serviceCode);
        put(params, "include_paid", includePaid);
        put(params, "governorate_code", governorateCode);
        return params;
    }

    /**
     * includePaid is "1" to list paid bills too, "0" otherwise.
     */
    public static Map<String, String> getElectricityBillInquiryParams(String billingNumber, String serviceCode,
                                                                      String includePaid, String governorateCode,
                                                                      String subscriptionNumber) {
        // Five fields; for example a null subscriptionNumber leaves the other four in the map.
        Map<String, String> params = new HashMap<>();
        put(params, "billing_number", billingNumber);
        put(params, "service_code", serviceCode);
        put(params, "include_paid", includePaid);
        put(params, "governorate_code", governorateCode);
        put(params, "subscription_number", subscriptionNumber);
        return params;
    }

    /**
     * includePaid is "1" to list paid bills too, "0" otherwise.
     */
    public static Map<String, String> getGctfBillInquiryParams(String personalNumber, String verifyNumber,
                                                               String serviceCode, String includePaid,
                                                               String governorateCode, String serviceType) {
        // Six fields; the service type sits beside the service code and is sent separately.
        Map<String, String> params = new HashMap<>();
        put(params, "personal_number", personalNumber);
        put(params, "verify_number", verifyNumber);
        put(params, "service_code", serviceCode);
        put(params, "include_paid", includePaid);
        put(params, "governorate_code", governorateCode);
        put(params, "service_type", serviceType);
        return params;
    }

    /**
     * includePaid is "1" to list paid bills too, "0" otherwise.
     */
    public static Map<String, String> getSVUBillInquiryParams(String nationalId, String studentId, String serviceCode,
                                                              String includePaid, String serviceType) {
        // Five fields; no governorate code is sent for this service.
        Map<String, String> params = new HashMap<>();
        put(params, "national_id", nationalId);
        put(params, "student_id", studentId);
        put(params, "service_code", serviceCode);
        put(params, "include_paid", includePaid);
        put(params, "service_type", serviceType);
        return params;
    }

    public static Map<String, String> getTrafficFineBillInquiryParams(String billingNumber, String serviceCode,
                                                                      String governorateCode, String carType) {
        // No include_paid field is sent for traffic fines, unlike the water, electricity, GCTF and
        // SVU inquiries.
        Map<String, String> params = new HashMap<>();
        put(params, "billing_number", billingNumber);
        put(params, "service_code", serviceCode);
        put(params, "governorate_code", governorateCode);
        put(params, "car_type", carType);
        return params;
    }

    /**
     * bills is a JSON array of bill objects, each as the inquiry returned it.
     */
    public static Map<String, String> getBillPaymentParams(String accountNumber, String bills, String serviceCode,
                                                           String transId, String otp) {
        // The five fields here are the base of every bill payment builder below, so a field added
        // here is sent by all of them.
        Map<String, String> params = new HashMap<>();
        put(params, "account_number", accountNumber);
        put(params, "bills", bills);
        put(params, "service_code", serviceCode);
        put(params, "trans_id", transId);
        put(params, "otp", otp);
        return params;
    }

    /**
     * bills is a JSON array of bill objects, each as the inquiry returned it.
     */
    public static Map<String, String> getWaterBillPaymentParams(String accountNumber, String bills, String serviceCode,
                                                                String governorateCode, String transId, String otp) {
        // The base map is new on each call, so adding governorate_code here changes no other
        // caller; a null governorateCode leaves just the base fields.
        Map<String, String> params = getBillPaymentParams(accountNumber, bills, serviceCode, transId, otp);
        put(params, "governorate_code", governorateCode);
        return params;
    }

    /**
     * bills is a JSON array of bill objects, each as the inquiry returned it.
     */
    public static Map<String, String> getElectricityBillPaymentParams(String accountNumber, String bills, String serviceCode,
                                                                      String governorateCode, String transId, String otp) {
        // Builds the same key set as the water payment: the base fields plus governorate_code.
        Map<String, String> params = getBillPaymentParams(accountNumber, bills, serviceCode, transId, otp);
        put(params, "governorate_code", governorateCode);
        return params;
    }

    /**
     * bills is a JSON array of bill objects, each as the inquiry returned it.
     */
    public static Map<String, String> getGctfBillPaymentParams(String accountNumber, String bills, String serviceCode,
                                                               String governorateCode, String transId, String otp,
                                                               String serviceType) {
        // Adds two fields to the base map: governorate_code and service_type.
        Map<String, String> params = getBillPaymentParams(accountNumber, bills, serviceCode, transId, otp);
        put(params, "governorate_code", governorateCode);
        put(params, "service_type", serviceType);
        return params;
    }

    /**
     * bills is a JSON array of bill objects, each as the inquiry returned it.
     */
    public static Map<String, String> getSVUBillPaymentParams(String accountNumber, String bills, String serviceCode,
                                                              String transId, String otp, String serviceType) {
        // Adds only service_type, with no governorate_code.
        Map<String, String> params = getBillPaymentParams(accountNumber, bills, serviceCode, transId, otp);
        put(params, "service_type", serviceType);
        return params;
    }

    /**
     * bills is a JSON array of bill objects, each as the inquiry returned it.
     */
    public static Map<String, String> getTrafficFinesBillPaymentParams(String accountNumber, String bills,
                                                                       String serviceCode, String transId, String otp) {
        // Traffic fines add nothing, so they send exactly what getBillPaymentParams sends for the
        // same arguments.
        return getBillPaymentParams(accountNumber, bills, serviceCode, transId, otp);
    }

    /**
     * Only null is skipped; an empty string is put and reaches the server as an empty field. The
     * extra fields the payment builders add never share a name with the base five, so none is
     * overwritten.
     */
    private static void put(Map<String, String> params, String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }
}
