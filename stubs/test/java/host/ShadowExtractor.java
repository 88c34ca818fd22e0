// Stands in for: android.media.MediaExtractor reading a real file on a device. Robolectric's
// ShadowMediaExtractor only knows tracks a test registered; this custom shadow (listed in
// robolectric.properties) registers a real file's tracks from ffprobe (MediaScanner) before opening
// it, so getTrackCount/getTrackFormat give the file's streams (audio MIME "audio/mp4a-latm" for
// aac, "audio/mpeg" for mp3, ...). Sources that are not real files keep Robolectric's behaviour.
package host;

import android.content.Context;
import android.media.MediaExtractor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.io.IOException;
import java.util.Map;

@Implements(MediaExtractor.class)
public class ShadowExtractor extends ShadowMediaExtractor {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(versioned(path));
    }

    @Implementation
    @Override
    protected void setDataSource(String path, Map<String, String> headers) {
        super.setDataSource(versioned(path), headers);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        String key = uri == null ? null : uri.toString();
        String v = versioned(key);
        if (v != null && !v.equals(key)) {
            super.setDataSource(v);
        } else {
            super.setDataSource(context, uri, headers);
        }
    }

    private static String versioned(String key) {
        Probe p = MediaScanner.forKey(key);
        if (p == null) {
            String path = MediaScanner.resolve(key);
            // Only a key starting with "/" is checked for a missing file; on a device, a uri that
            // names no file also fails with IOException.
            if (path != null && key.startsWith("/") && !new java.io.File(path).exists()) {
                // As on a device: MediaExtractor.setDataSource throws IOException for a missing file.
                sneakyThrow(new IOException("No such file: " + path));
            }
            return key;
        }
        return MediaScanner.extractorKey(p);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable e) throws E {
        throw (E) e;
    }

    @Resetter
    public static void reset() {
        ShadowMediaExtractor.reset();
    }
}
