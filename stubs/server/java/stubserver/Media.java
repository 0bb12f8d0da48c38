/*
 * Stand-in for the product's file server and media addresses (part of the stub backend, see
 * StubServer): makes the short media files that the seed names (a WAV tone, a small PNG picture, a small
 * MP4-typed file, script text), takes uploads of story files and pictures (piece by piece, or one
 * Base64 picture) and serves every stored file for download and streaming.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubserver.StubServer.FILES;

final class Media {
    private Media() {
    }

    static final String UI = "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/";
    static final String SV = "Pelmedor.JAP.BaseApp.FileServer.SV.FileSV.svc/";

    static void register() {
        StubServer.Handler pieces = Media::uploadPiece;
        StubServer.route("AudioFileServerAddress", UI + "UploadFile", pieces);
        StubServer.route("FileServerAddress", SV + "UploadFile", Media::uploadWhole);
    }

    /** Creates every file that a seed record names by a relative path, and the square's and gold's. */
    static void generate(JsonObject seed) {
        scan(seed);
    }

    private static void scan(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                scan(m.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                scan(x);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String v = e.getAsString();
            if (v.matches("[A-Za-z0-9_.-]+\\.(wav|mp3|png|jpg|mp4|txt)") && !FILES.containsKey(v)) {
                FILES.put(v, make(v, ""));
            }
        }
    }

    /** A file of the kind its name says: a 2 s tone, a 32x32 picture, an MP4-typed file or text. */
    static byte[] make(String name, String text) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "wav":
            case "mp3":
                // A name ending in .mp3 also gets WAV (RIFF) bytes here, while type() answers
                // audio/mpeg for it, so a reader that trusts the type or the extension meets WAV
                // data instead of MPEG audio.
                return wav(2, 220 + Math.abs(name.hashCode() % 440));
            case "png":
            case "jpg":
                // A name ending in .jpg also gets PNG bytes, while type() answers image/jpeg for
                // it.
                return picture(name);
            case "mp4":
                return mp4();
            default:
                return text.getBytes(StandardCharsets.UTF_8);
        }
    }

    static byte[] wav(int seconds, int hz) {
        int rate = 8000;
        int n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return b.array();
    }

    /** A 32x32 PNG in a colour taken from the name, with a light square in the middle (any extension). */
    static byte[] picture(String name) {
        int rgb = name.hashCode() & 0xffffff;
        byte[] raw = new byte[32 * (1 + 32 * 3)];
        for (int y = 0, i = 0; y < 32; y++) {
            raw[i++] = 0;
            for (int x = 0; x < 32; x++) {
                boolean mid = x >= 10 && x < 22 && y >= 10 && y < 22;
                raw[i++] = (byte) (mid ? 0xf0 : rgb >> 16);
                raw[i++] = (byte) (mid ? 0xf0 : rgb >> 8);
                raw[i++] = (byte) (mid ? 0xf0 : rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(32).putInt(32).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Only an ftyp box and an empty mdat: enough to be fetched and stored as a video file. */
    static byte[] mp4() {
        ByteBuffer b = ByteBuffer.allocate(32 + 8 + 1024);
        b.putInt(32).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + 1024).put("mdat".getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    static String type(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".wav")) {
            return "audio/wav";
        } else if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        }
        return n.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
    }

    /**
     * The stored file that a reference names, however the caller built the URL: a fileURL/url/path query
     * value, or the path after the key (possibly after .../GetFile/), URL-encoded any number of times,
     * with slashes or backslashes; matched by its flat name.
     */
    static String lookup(String ref) {
        if (ref == null) {
            return null;
        }
        String r = ref;
        for (int i = 0; i < 4 && r.contains("%"); i++) {
            r = StubServer.decode(r);
        }
        r = r.replace('\\', '/');
        int q = r.indexOf('?');
        if (q >= 0) {
            r = r.substring(0, q);
        }
        String name = r.substring(r.lastIndexOf('/') + 1).trim();
        return FILES.containsKey(name) ? name : null;
    }

    /**
     * A story's text with each picture that names a stored file by its flat name (as the seed does)
     * given the file server's full address, as the app's editor writes pictures into the text.
     */
    static String pictureAddresses(String html) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("src=\"([A-Za-z0-9_.-]+)\"").matcher(html);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String address = FILES.containsKey(m.group(1))
                    ? StubServer.address() + "/FileServerAddress/" + UI + "GetFile?fileURL=" + m.group(1) : m.group(1);
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement("src=\"" + address + "\""));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** GET of a media address or of the file server: the named file, or null (404). */
    static Object get(StubServer.Req r) {
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) {
            return null;
        }
        String name = null;
        for (String k : new String[] {"fileURL", "fileUrl", "url", "path", "file"}) {
            if (name == null && r.q.containsKey(k)) {
                name = lookup(r.q.get(k));
            }
        }
        if (name == null) {
            name = lookup(r.path);
        }
        if (name == null) {
            return Pages.page(r);
        }
        return new StubServer.Blob(FILES.get(name), type(name));
    }

    /**
     * One piece of a story file or picture (UploadStoryThread): raw bytes in the body, StartPosition,
     * FileSize and UploadFileName headers; the first piece makes a new file, later ones name it by the
     * fileURL query value (or the FilePath header). Answers the stored name as a JSON string.
     */
    private static Object uploadPiece(StubServer.Req r) {
        String ref = r.q.containsKey("fileURL") ? r.q.get("fileURL") : r.header("FilePath");
        String name = ref == null || ref.isEmpty() ? null : lookup(ref);
        long start = parse(r.header("StartPosition"));
        if (name == null) {
            name = newName(StubServer.decode(r.header("UploadFileName") == null ? "" : r.header("UploadFileName")));
            FILES.put(name, new byte[0]);
        }
        byte[] old = FILES.get(name);
        byte[] data = new byte[(int) Math.max(old.length, start + r.body.length)];
        System.arraycopy(old, 0, data, 0, old.length);
        System.arraycopy(r.body, 0, data, (int) start, r.body.length);
        FILES.put(name, data);
        return new JsonPrimitive(name);
    }

    /** A whole picture sent as JSON (UploadHeadPicThread): Base64 data in FileDataFromPhone. */
    private static Object uploadWhole(StubServer.Req r) {
        String b64 = r.s("FileDataFromPhone");
        if (b64.isEmpty()) {
            return StubServer.fail("no file data");
        }
        byte[] data = Base64.getMimeDecoder().decode(b64);
        String name = newName(r.s("UploadFileName"));
        FILES.put(name, data);
        return new JsonPrimitive(name);
    }

    /** Stores bytes under a new flat name and returns it (the square's picture upload uses it too). */
    static String store(String fileName, byte[] data) {
        String name = newName(fileName);
        FILES.put(name, data);
        return name;
    }

    private static String newName(String fileName) {
        String clean = fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9_.-]", "_");
        if (clean.isEmpty() || !clean.contains(".")) {
            clean = clean + ".bin";
        }
        return StubServer.newId("up").replace("-", "") + "_" + clean;
    }

    private static long parse(String v) {
        try {
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
