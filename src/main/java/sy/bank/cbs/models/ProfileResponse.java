/*
 * Wraps one Profile under the field profile.
 */
package sy.bank.cbs.models;

public class ProfileResponse {
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }
}
