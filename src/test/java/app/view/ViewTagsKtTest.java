/*
 * Checks that ViewTagsKt.setTag stores the value under the keyed tag ViewIds.tagKey and leaves the
 * view's plain, unkeyed tag null.
 */
package app.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTagsKtTest {

    @Test
    public void setTagStoresTheValueUnderTheTagKey() {
        View view = new View(RuntimeEnvironment.getApplication());
        // An anonymous TagValue is enough, since assertSame compares only identity.
        TagValue value = new TagValue() { };
        ViewTagsKt.setTag(view, value);
        assertSame(value, view.getTag(ViewIds.tagKey));
        assertNull(view.getTag());
    }
}
