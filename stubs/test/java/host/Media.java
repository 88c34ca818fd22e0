// Stands in for: the user's own media on the phone and the way it gets there (copied onto the
// storage and indexed by the media scanner). Test media are made here with Debian's ffmpeg (a sine
// tone, a test-pattern video, a plain picture): nothing is shipped.
package host;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class Media {

    private Media() {
    }

    /** The phone's shared storage (Environment.getExternalStorageDirectory()). */
    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Puts a file of the user's on the phone: copies it to &lt;storage&gt;/relativeDir/&lt;its name&gt;
     * and scans it, as copying music onto a phone does. Returns the file on the phone.
     */
    public static File put(File source, String relativeDir) {
        File dir = relativeDir == null || relativeDir.isEmpty() ? storage() : new File(storage(), relativeDir);
        dir.mkdirs();
        File target = new File(dir, source.getName());
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot copy " + source + " to " + target, e);
        }
        scan(target);
        return target;
    }

    /** Scans a file (e.g. one a job wrote) into MediaStore and the media framework; its content uri or null. */
    public static Uri scan(File file) {
        return MediaScanner.scan(file.getAbsolutePath());
    }

    /**
     * Makes a test song: a sine tone of freq Hz lasting seconds, encoded for the extension ext
     * ("mp3", "m4a", "aac", "wav", "ogg", "flac", "3gp"). out is the file to write; when its name
     * does not end in "." + ext the extension is added. Returns the file written (not scanned).
     */
    public static File tone(File out, double seconds, int freq, String ext) {
        return tone(out, seconds, freq, ext, null, null, null, null);
    }

    /** A test song with title, artist and album tags (null leaves a tag out) and an optional cover picture (PNG/JPEG). */
    public static File tone(File out, double seconds, int freq, String ext, String title, String artist, String album, File cover) {
        File file = withExt(out, ext);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                String.format(Locale.ROOT, "sine=frequency=%d:duration=%s:sample_rate=44100", freq, seconds(seconds))));
        // A cover is embedded only for mp3 and m4a; for any other extension the cover argument is
        // ignored and the song gets no picture.
        boolean withCover = cover != null && (ext.equals("mp3") || ext.equals("m4a"));
        if (withCover) {
            cmd.addAll(Arrays.asList("-i", cover.getAbsolutePath(), "-map", "0:a", "-map", "1:v", "-c:v",
                    ext.equals("mp3") ? "mjpeg" : "png", "-disposition:v", "attached_pic"));
            if (ext.equals("mp3")) cmd.addAll(Arrays.asList("-id3v2_version", "3"));
        }
        cmd.addAll(audioCodec(ext));
        if (title != null) cmd.addAll(Arrays.asList("-metadata", "title=" + title));
        if (artist != null) cmd.addAll(Arrays.asList("-metadata", "artist=" + artist));
        if (album != null) cmd.addAll(Arrays.asList("-metadata", "album=" + album));
        cmd.add(file.getAbsolutePath());
        ffmpeg(cmd);
        return file;
    }

    /**
     * Makes a test video (176x144 test pattern with a tone) for the extension ext ("mp4", "3gp",
     * "mkv"); audioCodec picks the sound ("aac", "mp3", or null for the container's default).
     */
    public static File video(File out, double seconds, String ext, String audioCodec) {
        File file = withExt(out, ext);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", String.format(Locale.ROOT, "testsrc=size=176x144:rate=10:duration=%s", seconds(seconds)),
                "-f", "lavfi", "-i", String.format(Locale.ROOT, "sine=frequency=660:duration=%s", seconds(seconds)),
                "-pix_fmt", "yuv420p"));
        if (ext.equals("3gp")) cmd.addAll(Arrays.asList("-c:v", "h263"));
        else if (ext.equals("mp4") || ext.equals("mkv")) cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast"));
        // An audioCodec other than "mp3" or "aac" is ignored: the container's default sound codec
        // is used, or AAC at 22050 Hz for 3gp.
        if ("mp3".equals(audioCodec)) cmd.addAll(Arrays.asList("-c:a", "libmp3lame"));
        else if ("aac".equals(audioCodec)) cmd.addAll(Arrays.asList("-c:a", "aac"));
        else if (ext.equals("3gp")) cmd.addAll(Arrays.asList("-c:a", "aac", "-ar", "22050"));
        cmd.add("-shortest");
        cmd.add(file.getAbsolutePath());
        ffmpeg(cmd);
        return file;
    }

    /** Makes a plain picture (PNG or JPEG by the file name) of the given size. */
    public static File picture(File out, int width, int height) {
        ffmpeg(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "color=c=0x3366cc:s=" + width + "x" + height, "-frames:v", "1", out.getAbsolutePath()));
        return out;
    }

    private static List<String> audioCodec(String ext) {
        switch (ext) {
            case "mp3": return Arrays.asList("-c:a", "libmp3lame", "-b:a", "128k");
            case "m4a": case "aac": return Arrays.asList("-c:a", "aac", "-b:a", "96k");
            case "wav": return Arrays.asList("-c:a", "pcm_s16le");
            case "ogg": return Arrays.asList("-c:a", "libvorbis");
            case "flac": return Arrays.asList("-c:a", "flac");
            case "3gp": return Arrays.asList("-c:a", "aac", "-ar", "22050");
            default: return new ArrayList<>();
        }
    }

    private static File withExt(File out, String ext) {
        File file = out.getName().toLowerCase(Locale.ROOT).endsWith("." + ext) ? out : new File(out.getPath() + "." + ext);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        return file;
    }

    private static String seconds(double s) {
        return String.format(Locale.ROOT, "%.3f", s);
    }

    private static void ffmpeg(List<String> cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            byte[] out = readAll(p.getInputStream());
            int rc = p.waitFor();
            if (rc != 0) throw new IllegalStateException("ffmpeg failed (" + rc + "): " + String.join(" ", cmd) + "\n" + new String(out, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot run ffmpeg", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
