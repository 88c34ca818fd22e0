// Stands in for: the media framework's file parser on a device (what the media scanner,
// MediaMetadataRetriever, MediaPlayer and MediaExtractor read from a real file). Here Debian's
// ffprobe reads the file and ffmpeg pulls out the embedded picture or a video frame.
package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** What ffprobe says about one file. */
public final class Probe {

    /** One audio or video stream. */
    public static final class Stream {
        public String type;      // "audio" or "video"
        public String codec;     // ffprobe codec_name
        public int sampleRate;
        public int channels;
        public int width;
        public int height;
        public long bitRate;
        public long durationMs;
    }

    public final String path;
    public long durationMs;
    public long size;
    public long bitRate;
    public String formatName = "";
    public final Map<String, String> tags = new HashMap<>();
    public final List<Stream> audio = new ArrayList<>();
    public final List<Stream> video = new ArrayList<>();
    /** ffprobe index of the attached picture stream (cover art), or -1. */
    public int attachedPicIndex = -1;
    public int rotation;
    long stamp;

    private Probe(String path) {
        this.path = path;
    }

    public String tag(String key) {
        String v = tags.get(key);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    /** Extension of the file name, lower case, without the dot ("" when none). */
    public String ext() {
        return extOf(path);
    }

    static String extOf(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public boolean isImage() {
        String e = ext();
        if (e.equals("jpg") || e.equals("jpeg") || e.equals("png") || e.equals("gif") || e.equals("webp") || e.equals("bmp")) {
            return true;
        }
        return formatName.contains("_pipe") || formatName.equals("image2");
    }

    /** A video file: has a moving-picture stream that is not cover art. */
    public boolean isVideo() {
        return !isImage() && !video.isEmpty();
    }

    public boolean isAudio() {
        return !isImage() && video.isEmpty() && !audio.isEmpty();
    }

    /** The MIME type a device would give the file. */
    public String mimeType() {
        String e = ext();
        switch (e) {
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "aac": return "audio/aac";
            case "wav": return "audio/x-wav";
            case "ogg": case "oga": return "audio/ogg";
            case "opus": return "audio/ogg";
            case "flac": return "audio/flac";
            case "amr": return "audio/amr";
            case "mid": case "midi": return "audio/midi";
            case "3gp": case "3gpp": return isVideo() ? "video/3gpp" : "audio/3gpp";
            case "mp4": return isVideo() ? "video/mp4" : "audio/mp4";
            case "mkv": return "video/x-matroska";
            case "webm": return isVideo() ? "video/webm" : "audio/webm";
            case "avi": return "video/avi";
            case "mov": return "video/quicktime";
            case "flv": return "video/x-flv";
            case "wmv": return "video/x-ms-wmv";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            default: return isVideo() ? "video/*" : isAudio() ? "audio/*" : "application/octet-stream";
        }
    }

    /** MediaFormat MIME of a stream, as MediaExtractor reports it. */
    public static String codecMime(Stream s) {
        String c = s.codec == null ? "" : s.codec;
        if (c.startsWith("pcm_")) return "audio/raw";
        switch (c) {
            case "aac": return "audio/mp4a-latm";
            case "mp3": return "audio/mpeg";
            case "mp2": return "audio/mpeg-L2";
            case "amr_nb": return "audio/3gpp";
            case "amr_wb": return "audio/amr-wb";
            case "vorbis": return "audio/vorbis";
            case "opus": return "audio/opus";
            case "flac": return "audio/flac";
            case "alac": return "audio/alac";
            case "ac3": return "audio/ac3";
            case "eac3": return "audio/eac3";
            case "h264": return "video/avc";
            case "hevc": return "video/hevc";
            case "mpeg4": return "video/mp4v-es";
            case "h263": return "video/3gpp";
            case "vp8": return "video/x-vnd.on2.vp8";
            case "vp9": return "video/x-vnd.on2.vp9";
            case "av1": return "video/av01";
            case "mpeg2video": return "video/mpeg2";
            default: return s.type + "/" + c;
        }
    }

    /** Runs ffprobe on the file; null when the file is missing or ffprobe cannot read it. */
    public static Probe of(File file) {
        // A missing path gives null here, whereas MediaMetadataRetriever.setDataSource(String)
        // throws IllegalArgumentException for a path it cannot open, so code that catches that
        // exception on a device takes the null branch of its callers under this stub instead.
        if (!file.isFile()) {
            return null;
        }
        byte[] out = run(30, "ffprobe", "-v", "quiet", "-print_format", "json", "-show_format", "-show_streams", file.getAbsolutePath());
        if (out == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(out, "UTF-8"));
            JSONObject format = json.optJSONObject("format");
            if (format == null) {
                return null;
            }
            Probe p = new Probe(file.getAbsolutePath());
            p.stamp = file.lastModified() ^ (file.length() << 20);
            p.formatName = format.optString("format_name", "");
            p.durationMs = seconds(format.optString("duration", null));
            p.size = file.length();
            p.bitRate = parseLong(format.optString("bit_rate", null));
            readTags(format.optJSONObject("tags"), p.tags);
            JSONArray streams = json.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject st = streams.getJSONObject(i);
                String type = st.optString("codec_type", "");
                JSONObject disp = st.optJSONObject("disposition");
                boolean pic = disp != null && disp.optInt("attached_pic", 0) == 1;
                if (pic) {
                    if (p.attachedPicIndex < 0) p.attachedPicIndex = st.optInt("index", i);
                    continue;
                }
                if (!type.equals("audio") && !type.equals("video")) {
                    continue;
                }
                Stream s = new Stream();
                s.type = type;
                s.codec = st.optString("codec_name", "");
                s.sampleRate = (int) parseLong(st.optString("sample_rate", null));
                s.channels = st.optInt("channels", 0);
                s.width = st.optInt("width", 0);
                s.height = st.optInt("height", 0);
                s.bitRate = parseLong(st.optString("bit_rate", null));
                s.durationMs = seconds(st.optString("duration", null));
                JSONObject stTags = st.optJSONObject("tags");
                if (type.equals("video")) {
                    if (stTags != null && stTags.has("rotate")) p.rotation = (int) parseLong(stTags.optString("rotate"));
                    p.video.add(s);
                } else {
                    p.audio.add(s);
                }
                // Stream tags (ogg keeps its comments there) fill what the container lacks.
                Map<String, String> more = new HashMap<>();
                readTags(stTags, more);
                for (Map.Entry<String, String> e : more.entrySet()) {
                    if (!p.tags.containsKey(e.getKey())) p.tags.put(e.getKey(), e.getValue());
                }
            }
            if (p.durationMs == 0) {
                for (Stream s : p.audio) p.durationMs = Math.max(p.durationMs, s.durationMs);
                for (Stream s : p.video) p.durationMs = Math.max(p.durationMs, s.durationMs);
            }
            if (p.bitRate == 0 && !p.audio.isEmpty()) p.bitRate = p.audio.get(0).bitRate;
            return p;
        } catch (Exception e) {
            return null;
        }
    }

    /** The cover art bytes (as stored: JPEG or PNG), or null. */
    public byte[] embeddedPicture() {
        if (attachedPicIndex < 0) return null;
        byte[] b = run(30, "ffmpeg", "-v", "quiet", "-i", path, "-map", "0:" + attachedPicIndex, "-c", "copy", "-f", "image2pipe", "-");
        return b == null || b.length == 0 ? null : b;
    }

    /** A PNG of the first video frame, or null. */
    public byte[] firstFrame() {
        if (!isVideo()) return null;
        // Always the first frame, returned as PNG bytes, whereas
        // MediaMetadataRetriever.getFrameAtTime() with no time argument returns a Bitmap of a
        // representative frame that need not be the first one; callers must decode these bytes
        // themselves.
        byte[] b = run(60, "ffmpeg", "-v", "quiet", "-i", path, "-map", "0:v:0", "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
        return b == null || b.length == 0 ? null : b;
    }

    private static void readTags(JSONObject t, Map<String, String> into) {
        if (t == null) return;
        JSONArray names = t.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String k = names.optString(i);
            into.put(k.toLowerCase(Locale.ROOT), t.optString(k));
        }
    }

    static long seconds(String s) {
        if (s == null) return 0;
        try {
            return Math.round(Double.parseDouble(s) * 1000.0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long parseLong(String s) {
        if (s == null) return 0;
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Runs a program, returns its standard output when it exits 0, else null. */
    static byte[] run(long timeoutSeconds, String... cmd) {
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            pb.redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")));
            pb.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
            Process proc = pb.start();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = proc.getInputStream()) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
            }
            if (!proc.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                proc.destroyForcibly();
                return null;
            }
            return proc.exitValue() == 0 ? bytes.toByteArray() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
