/*
 * Immutable holder of one account's login, e-mail and space totals in bytes.
 */
package lib.boxclient.api.model;

/** Stand-in for the Box v1 library's account model (login, e-mail, space). */
public class BoxAccount {

    private final String login, email;
    private final long spaceAmount, spaceUsed;

    public BoxAccount(String login, String email, long spaceAmount, long spaceUsed) {
        this.login = login;
        this.email = email;
        this.spaceAmount = spaceAmount;
        this.spaceUsed = spaceUsed;
    }

    public String getLogin() { return login; }

    public String getEmail() { return email; }

    public long getSpaceAmount() { return spaceAmount; }

    public long getSpaceUsed() { return spaceUsed; }
}
