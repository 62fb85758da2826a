/*
 * Stand-in for the Facebook and Google sign-in services (stubs/, see README): asks for an account
 * name and hands back a user id made from it, so the same name finds the same user again. It
 * checks nothing. The signed-in id is kept in the shared preferences "sign_in".
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class SignIn {
    public interface Callback {
        void onSignedIn(String userId, String accountName);
    }

    private static final String PREFERENCES = "sign_in", USER_ID = "userid";

    private SignIn() {
    }

    public static void signIn(final Activity activity, final Callback callback) {
        final EditText accountName = new EditText(activity);
        accountName.setHint("Accountnaam");
        new AlertDialog.Builder(activity)
                .setTitle("Aanmelden")
                .setView(accountName)
                .setPositiveButton("Aanmelden", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = accountName.getText().toString().trim();
                        if (name.isEmpty()) {
                            return;
                        }
                        String userId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
                        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                                .putString(USER_ID, userId).apply();
                        callback.onSignedIn(userId, name);
                    }
                })
                .setNegativeButton("Annuleren", null)
                .show();
    }

    /** The signed-in user's id, or null. */
    public static String currentUserId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(USER_ID, null);
    }

    public static void signOut(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(USER_ID).apply();
    }
}
