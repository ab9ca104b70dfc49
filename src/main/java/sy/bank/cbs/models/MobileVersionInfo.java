/*
 * Immutable holder for app version status: force-update and maintenance values plus an app URL,
 * all kept as strings.
 */
package sy.bank.cbs.models;

public class MobileVersionInfo {
    /**
     * These flags are strings rather than booleans, so callers must compare their text.
     */
    private String force_update;
    private String maintenance;
    private String app_url;

    public MobileVersionInfo(String force_update, String maintenance, String app_url) {
        this.force_update = force_update;
        this.maintenance = maintenance;
        this.app_url = app_url;
    }

    public String getForce_update() {
        return force_update;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public String getApp_url() {
        return app_url;
    }
}
