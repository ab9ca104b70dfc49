package sy.bank.cbs.models;

/**
 * Body of a successful login; the token is only set by deserialization.
 */
public class TokenData {

    /**
     * Null when the body has no access_token, as in an error reply.
     */
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
