// Stands in for: the device's media scanner service behind android.media.MediaScannerConnection.
// Robolectric's own shadow only records the paths; this custom shadow (listed in
// robolectric.properties) scans each file with MediaScanner (ffprobe, MediaStore row, media
// framework registration) and then calls the listener with the path and the row's content uri,
// as the scanner service does once a file is indexed.
package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaScannerConnection.class)
public class ShadowScanner {

    @RealObject
    private MediaScannerConnection realConnection;
    private boolean connected;

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (paths == null) return;
        for (String path : paths) {
            // mimeTypes is ignored, and the callback runs at once on the calling thread; on a
            // device it comes later, on another thread.
            Uri uri = MediaScanner.scan(path);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }

    @Implementation
    protected void connect() {
        // Unlike a device, where the client hears of the connection once the service binds,
        // onMediaScannerConnected runs inside connect() itself.
        connected = true;
        MediaScannerConnection.MediaScannerConnectionClient client = client();
        if (client != null) client.onMediaScannerConnected();
    }

    @Implementation
    protected void disconnect() {
        connected = false;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected void scanFile(String path, String mimeType) {
        if (!connected) throw new IllegalStateException("not connected to MediaScannerService");
        Uri uri = MediaScanner.scan(path);
        MediaScannerConnection.MediaScannerConnectionClient client = client();
        if (client != null) client.onScanCompleted(path, uri);
    }

    private MediaScannerConnection.MediaScannerConnectionClient client() {
        Object c = ReflectionHelpers.getField(realConnection, "mClient");
        return c instanceof MediaScannerConnection.MediaScannerConnectionClient
                ? (MediaScannerConnection.MediaScannerConnectionClient) c : null;
    }
}
