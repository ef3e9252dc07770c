/*
 * Pairs a distinct id with a token as the object of an identity update.
 */
package analytics;

public class IdentityUpdate {
    public final String distinctId;
    public final String token;

    public IdentityUpdate(String distinctId, String token) {
        this.distinctId = distinctId;
        this.token = token;
    }
}
