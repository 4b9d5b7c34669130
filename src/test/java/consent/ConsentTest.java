/*
 * Tests the consent helpers and the request and debug settings builders. ConsentUtils hands out
 * one shared consent information object per context and routes a consent update to two listeners,
 * of which only the error one fires in this environment. Each builder snapshots its values at
 * build(), so later setter calls affect only later builds. Whether debug settings are enabled
 * follows the device build fingerprint.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void consentCallsAndBuilders() {
        assertNotNull(ConsentUtils.getConsentInformation(context));
        // Repeated calls return the very same object, not a new one each time.
        assertSame(ConsentUtils.getConsentInformation(context), ConsentUtils.getConsentInformation(context));

        // the loader's first listener takes the form, the second the error
        List<Object> results = new ArrayList<>();
        // In this environment only the error listener is called, with a single FormError.
        ConsentUtils.requestConsentInfoUpdate(context, results::add, results::add);
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof FormError);

        ConsentRequestParameters.ConsentRequestParametersBuilder request =
                new ConsentRequestParameters.ConsentRequestParametersBuilder().setTagForUnderAge(true);
        ConsentRequestParameters parameters = request.build();
        // Changing the builder after build() leaves the earlier parameters untouched.
        request.setTagForUnderAge(false);
        assertTrue(parameters.isTagForUnderAge());
        assertFalse(request.build().isTagForUnderAge());

        ConsentDebugSettings.ConsentDebugSettingsBuilder debug =
                new ConsentDebugSettings.ConsentDebugSettingsBuilder(context).setDebugGeography(1);
        ConsentDebugSettings settings = debug.build();
        // Geography 1 stays with the settings already built; only the next build sees 2.
        debug.setDebugGeography(2);
        assertEquals(1, settings.getGeography());
        assertEquals(2, debug.build().getGeography());
    }

    @Test
    public void debugIsEnabledOnlyInADebugEnvironment() {
        // A user build signed with release keys counts as a normal device, so debug settings stay
        // off.
        ShadowBuild.setFingerprint("google/oriole/oriole:14/UQ1A/1:user/release-keys");
        assertFalse(new ConsentDebugSettings.ConsentDebugSettingsBuilder(context).build().isEnabled());
        // An emulator userdebug build with dev keys is a debug environment, so the same builder
        // now yields enabled settings.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/UE1A/1:userdebug/dev-keys");
        assertTrue(new ConsentDebugSettings.ConsentDebugSettingsBuilder(context).build().isEnabled());
    }
}
