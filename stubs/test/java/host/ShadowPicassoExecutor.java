// Stands in for: Android's ThreadPoolExecutor under Picasso's pool. On a device setCorePoolSize
// tolerates a core size above the maximum (an Android change in libcore); the JVM's throws. Picasso
// 2.5.2 resizes its pool core-first on each network change (Wi-Fi: 4 threads), which on the JVM
// kills its dispatcher thread. This custom shadow (listed in robolectric.properties, with
// com.squareup.picasso instrumented) resizes in the order the JVM accepts, to the same sizes.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.concurrent.ThreadPoolExecutor;

@Implements(className = "com.squareup.picasso.PicassoExecutorService", isInAndroidSdk = false)
public class ShadowPicassoExecutor {

    @RealObject
    private ThreadPoolExecutor realExecutor;

    /**
     * Going from 3 to 4 threads raises the maximum first, and going from 4 to 1 lowers the core
     * first, so the core never exceeds the maximum partway through.
     */
    @Implementation
    protected void setThreadCount(int threadCount) {
        if (threadCount > realExecutor.getMaximumPoolSize()) {
            realExecutor.setMaximumPoolSize(threadCount);
            realExecutor.setCorePoolSize(threadCount);
        } else {
            realExecutor.setCorePoolSize(threadCount);
            realExecutor.setMaximumPoolSize(threadCount);
        }
    }
}
