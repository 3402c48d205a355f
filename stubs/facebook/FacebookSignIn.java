// Stands in for Facebook's sign-in (Facebook Login), for local runs: no network, no app id.
package facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Signs the device's Facebook account in to the app and hands over its public profile. The account
 * is the one set with setAccount (a sample account until then); with none set the sign-in fails.
 * The listener is called on the main thread after the call has returned, as with the real service.
 */
public class FacebookSignIn {

    /** A Facebook account's public profile. */
    public static class Account {
        public final String id;
        public final String firstName;
        public final String lastName;
        public final String email;
        public final String pictureUrl;

        public Account(String id, String firstName, String lastName, String email, String pictureUrl) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.pictureUrl = pictureUrl;
        }
    }

    public interface SignInListener {
        void onSignedIn(Account account);

        void onSignInFailed(String message);
    }

    private static Account account = new Account("100000000000001", "Hana", "Sato", "hana@example.com",
            "https://graph.facebook.example/100000000000001/picture");

    private FacebookSignIn() {
    }

    /** The account signed in on this device; null for none. */
    public static void setAccount(Account a) {
        account = a;
    }

    /** Signs the device's account in to the app. */
    public static void signIn(Activity activity, final SignInListener listener) {
        // The activity is ignored and no login screen appears, unlike Facebook Login, which shows
        // one for the person to approve.
        final Account a = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (a == null) {
                    listener.onSignInFailed("No Facebook account is signed in on this device.");
                } else {
                    listener.onSignedIn(a);
                }
            }
        });
    }
}
