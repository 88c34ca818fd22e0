// Stands in for: android.media.MediaMetadataRetriever reading a real file on a device.
// Robolectric's ShadowMediaMetadataRetriever only answers what a test registered; this custom
// shadow (listed in robolectric.properties) reads real files through ffprobe (MediaScanner/Probe):
// tags, duration, bitrate, the embedded picture and a video frame. Sources that are not real files
// keep Robolectric's behaviour.
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@Implements(MediaMetadataRetriever.class)
public class ShadowRetriever extends ShadowMediaMetadataRetriever {

    private Probe probe;

    @Override
    public void setDataSource(DataSource dataSource) {
        String key = MediaScanner.keyOf(dataSource);
        String path = MediaScanner.resolve(key);
        probe = path == null ? null : MediaScanner.probe(path);
        if (probe == null && path != null && key.startsWith("/") && !new File(path).exists()) {
            // As on a device: a path that names no file cannot be opened.
            throw new IllegalArgumentException("No such file: " + path);
        }
        super.setDataSource(dataSource);
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        if (probe != null) {
            return MediaScanner.metadata(probe).get(keyCode);
        }
        return super.extractMetadata(keyCode);
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        return probe == null ? null : MediaScanner.picture(probe);
    }

    @Implementation
    protected byte[] getEmbeddedPicture(int pictureType) {
        return getEmbeddedPicture();
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap b = super.getFrameAtTime(timeUs, option);
        return b != null ? b : frame();
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        Bitmap b = super.getFrameAtTime();
        return b != null ? b : frame();
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        Bitmap b = super.getFrameAtTime(timeUs, option, params);
        return b != null ? b : frame();
    }

    @Implementation
    @Override
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        Bitmap b = super.getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
        if (b != null) return b;
        Bitmap f = frame();
        // The frame is stretched to exactly dstWidth by dstHeight, unlike a device, which keeps
        // the video's aspect ratio within those bounds.
        return f == null ? null : Bitmap.createScaledBitmap(f, dstWidth, dstHeight, true);
    }

    /**
     * timeUs and option are ignored, so every fallback gives the first video frame, unlike a
     * device, which seeks near timeUs.
     */
    private Bitmap frame() {
        if (probe == null) return null;
        byte[] png = MediaScanner.frame(probe);
        return png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Resetter
    public static void reset() {
        ShadowMediaMetadataRetriever.reset();
        MediaScanner.reset();
    }
}
