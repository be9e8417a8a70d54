/*
 * Checks three pieces that run on a bare Application under Robolectric. The sign-in cache reads
 * back an account written through the sign-in library's own Storage. The split-install factory
 * builds a new info object on each get from whatever its provider supplies. The dp and sp
 * conversions scale by the screen density chosen in the config qualifiers.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import app.display.DisplayUtils;
import app.signin.SignInAccountCache;
import app.splitinstall.SplitInstallInfo;
import app.splitinstall.SplitInstallInfoFactory;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J52 and J53: the library pieces, on a plain Application (they need nothing of the app's own). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutsideLibraryPiecesTest {

    /**
     * Every test uses this context, the Application Robolectric creates for the current test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signInCacheReturnsTheAccountStoredUnderTheDefaultIdOrNull() {
        SignInAccountCache cache = SignInAccountCache.getInstance(context);
        // Nothing has been saved yet in this test's fresh environment, so the cache gives null.
        assertNull(cache.getLastSignedInAccount());

        GoogleSignInAccount account = GoogleSignInAccount.zaa("42", null, "reader@example.org", "Reader",
                null, null, null, 4102444800L, "obfuscated42", Collections.emptySet());
        // The account is written through the library's Storage rather than the cache, so the read
        // below proves the cache finds what the library stores as the default account.
        Storage.getInstance(context).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);

        GoogleSignInAccount read = cache.getLastSignedInAccount();
        assertEquals("42", read.getId());
        assertEquals("reader@example.org", read.getEmail());
    }

    @Test
    public void splitInstallFactoryHandsOutAFreshInfoForItsContext() {
        SplitInstallInfoFactory factory = new SplitInstallInfoFactory(() -> context);
        Object first = factory.get();
        assertTrue(first instanceof SplitInstallInfo);
        // Two calls give two distinct objects, so the factory keeps no instance between calls.
        assertNotSame(first, factory.get());
    }

    @Test(expected = ClassCastException.class)
    public void splitInstallFactoryRejectsAProviderThatGivesNoContext() {
        // get fails with ClassCastException when the provider supplies something that is not a
        // Context.
        new SplitInstallInfoFactory(() -> "not a context").get();
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void displayConversionsFollowTheDensity() {
        Resources res = context.getResources();
        // At hdpi the scale is 1.5. So 3 dp is 4.5, and the expected 4 shows the fraction is
        // dropped, not rounded up; 10 sp is 15 at the default font scale of 1.
        assertEquals(4, DisplayUtils.dpToPx(res, 3f));
        assertEquals(15, DisplayUtils.spToPx(res, 10f));
    }
}
