package sy.bank.cbs.network;

/**
 * Base addresses of the server. The root address is the Java system property "cbs.server.url",
 * default "http://127.0.0.1:8080/", and it is read on every call, so a test can point the app at a
 * server on any port before the app sends a request. Both addresses end in "/", because callers
 * append the endpoint path directly.
 */
public class WebConfiguration {

    private static final String SERVER_URL_PROPERTY = "cbs.server.url";
    /**
     * Loopback address on port 8080, used when no property is set.
     */
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";

    /**
     * Public information calls: root address + "api/".
     */
    public static String getServer() {
        return getRootUrl() + "api/";
    }

    /**
     * Signed-in user calls (and sign-in itself): root address + "api/user/".
     */
    public static String getUserServer() {
        return getRootUrl() + "api/user/";
    }

    private static String getRootUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }
}
