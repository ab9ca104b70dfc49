package sy.bank.cbs.models;

/**
 * The version info is null when the response omits it.
 */
public class CheckAppVersionResponse {
    private MobileVersionInfo mobile_version_info;

    public MobileVersionInfo getMobile_version_info() {
        return mobile_version_info;
    }
}
