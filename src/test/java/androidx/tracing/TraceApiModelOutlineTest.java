/*
 * Robolectric test that each static factory of Trace$$ExternalSyntheticApiModelOutline0 returns a
 * usable platform object. It covers two builders that must build, a WebMessage that keeps its
 * text, and two objects made from a source list and a destination URI.
 */
package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.webkit.WebMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceApiModelOutlineTest {
    @Test
    public void eachWrapperBuildsItsPlatformObject() {
        Uri destination = Uri.parse("https://example.com");
        List<Uri> sources = Collections.singletonList(Uri.parse("https://example.com/source"));

        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.m().build());
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.m_5().build());
        // A null second argument is accepted here, and the message data must come back exactly as
        // given.
        WebMessage message = Trace$$ExternalSyntheticApiModelOutline0.m("hello", null);
        assertEquals("hello", message.getData());
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.m(sources, destination));
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.m_4(sources, destination));
    }
}
