// Stands in for LinkedIn's sign-in (OAuth) and member profile service, for local runs: no network, no keys.
package linkedin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.User;

import java.util.UUID;

/**
 * Signs a member in and reads the member's basic profile. Here the member is the app's signed-in
 * user (BaseActivity.user): a sign-in succeeds with a fresh access token valid for
 * TOKEN_LIFETIME_MS whatever keys are given, and the profile carries that user's own details.
 * Both fail while nobody is signed in to the app. Listeners are called on the main thread after
 * the call has returned, as with the real service.
 */
public class LinkedInSignIn {

    /** Lifetime of an access token: 60 days, as LinkedIn grants. */
    public static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    /** An OAuth access token and the time (epoch ms) it expires. */
    public static class AccessToken {
        private final String value;
        private final long expiresOn;

        public AccessToken(String value, long expiresOn) {
            this.value = value;
            this.expiresOn = expiresOn;
        }

        public String getValue() {
            return value;
        }

        public long getExpiresOn() {
            return expiresOn;
        }
    }

    /** The member's basic profile. Fields the member has not filled in are null. */
    public static class Profile {
        public String firstName;
        public String lastName;
        public String headline;
        public String positionTitle;
        public String companyName;
        public String emailAddress;
        public String publicProfileUrl;
        public String summary;
    }

    public interface SignInListener {
        void onSignedIn(AccessToken token);

        void onSignInFailed(String message);
    }

    public interface ProfileListener {
        void onProfile(Profile profile);

        void onProfileFailed(String message);
    }

    private LinkedInSignIn() {
    }

    /**
     * Signs the member in for the app identified by apiKey and secretKey (both may be null here).
     */
    public static void signIn(Activity activity, String apiKey, String secretKey, final SignInListener listener) {
        // apiKey and secretKey are ignored, unlike LinkedIn's OAuth sign-in, which rejects
        // unregistered keys.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (member() == null) {
                    listener.onSignInFailed("No member is signed in.");
                } else {
                    listener.onSignedIn(new AccessToken(UUID.randomUUID().toString(),
                            System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                }
            }
        });
    }

    /**
     * Reads the signed-in member's profile with an access token from signIn.
     */
    public static void getProfile(final String accessToken, final ProfileListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                User u = member();
                // Any non-empty token passes here, even an expired one, unlike LinkedIn, which
                // rejects expired or unknown tokens.
                if (accessToken == null || accessToken.isEmpty() || u == null) {
                    listener.onProfileFailed("The access token is not valid.");
                    return;
                }
                Profile p = new Profile();
                p.firstName = value(u.getFirstName());
                p.lastName = value(u.getLastName());
                p.positionTitle = value(u.getTitle());
                p.companyName = value(u.getOrganization());
                p.headline = p.positionTitle == null ? null
                        : p.companyName == null ? p.positionTitle : p.positionTitle + " at " + p.companyName;
                p.emailAddress = value(u.getEmail1()) != null ? value(u.getEmail1()) : value(u.getEmail());
                p.publicProfileUrl = value(u.getLinkedin());
                p.summary = value(u.getBio());
                listener.onProfile(p);
            }
        });
    }

    /** The app's signed-in user, or null. */
    private static User member() {
        User u = BaseActivity.user;
        return u != null && u.getId() > 0 ? u : null;
    }

    private static String value(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }
}
