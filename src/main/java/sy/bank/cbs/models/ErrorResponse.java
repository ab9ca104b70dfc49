package sy.bank.cbs.models;

/**
 * Error shown to the user. Filled either from a reply whose status flag is false, or by
 * deserialization of a login error body ({"error": ..., "error_description": ...}); in the login
 * case the HTTP status is set afterwards as the error code.
 */
public class ErrorResponse {

    /**
     * Stays 0 after deserialization until setErrorCode stores the HTTP status.
     */
    private int errorCode;
    private String error;
    private String error_description;
    private String message;

    /**
     * Arguments in field order; the text arguments are stored as given.
     */
    public ErrorResponse(int errorCode, String error, String error_description, String message) {
        this.errorCode = errorCode;
        this.error = error;
        this.error_description = error_description;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Used on the login path, after the error body has been deserialized, to record the HTTP
     * status.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }
}
