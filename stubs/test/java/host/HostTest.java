// Stands in for: a phone with the app installed, for each test. Base class of the app's tests:
// runs them under Robolectric (sdk and custom shadows from robolectric.properties), boots the
// device stand-in (Device.boot: storage, providers, media scanner, network, process table) before
// each test and shuts it down after.
package host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    @Before
    public final void bootDevice() {
        Device.boot();
    }

    @After
    public final void shutDownDevice() {
        Device.shutdown();
    }
}
