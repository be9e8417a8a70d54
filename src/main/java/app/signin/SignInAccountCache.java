/*
 * Process-wide reader for the last Google sign-in account stored in the
 * "com.google.android.gms.signin" shared preferences. getInstance lazily creates one instance
 * under a static lock, keeping the application context rather than the caller's.
 * getLastSignedInAccount reads an account id under the default key, builds a second key from it
 * and parses the stored JSON there with GoogleSignInAccount.zab. A missing id, missing entry or
 * JSONException yields null. All preference reads pass through getString under a per-instance
 * lock.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.common.Checks;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInAccountCache {
  private static final Lock instanceLock;
  private static @GuardedBy("sLk") SignInAccountCache instance;
  private final Lock prefsLock;
  private final @GuardedBy("mLk") SharedPreferences preferences;

  static {
    instanceLock = new ReentrantLock();
  }

  SignInAccountCache(Context context) {
    prefsLock = new ReentrantLock();
    // Mode 0 is Context.MODE_PRIVATE.
    preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
  }

  public static SignInAccountCache getInstance(Context context) {
    Checks.checkNotNull(context);
    instanceLock.lock();
    try {
      if (instance == null) {
        instance = new SignInAccountCache(context.getApplicationContext());
      }
      SignInAccountCache retVal = instance;
      return retVal;
    }
    finally {
      instanceLock.unlock();
    }
  }

  public GoogleSignInAccount getLastSignedInAccount() {
    GoogleSignInAccount googleSignInAccount = null;
    String string = this.getString("defaultGoogleSignInAccount");
    // For a stored id "abc", the second lookup uses key "googleSignInAccount:abc"; an empty or
    // absent id stops the lookup and returns null.
    if (!TextUtils.isEmpty(string) && (string = this.getString(SignInAccountCache.buildKey("googleSignInAccount", string))) != null) {
      try {
        googleSignInAccount = GoogleSignInAccount.zab(string);
      }
      catch (JSONException e) {
        // unreadable stored account is treated as no account
      }
    }
    return googleSignInAccount;
  }

  protected final String getString(String key) {
    this.prefsLock.lock();
    try {
      String value = this.preferences.getString(key, null);
      return value;
    }
    finally {
      this.prefsLock.unlock();
    }
  }

  private static final String buildKey(String prefix, String value) {
    // The builder is sized to the prefix, colon and value.
    int valueLength = String.valueOf(value).length();
    StringBuilder builder = new StringBuilder(prefix.length() + 1 + valueLength);
    builder.append(prefix);
    builder.append(":");
    builder.append(value);
    return builder.toString();
  }
}
