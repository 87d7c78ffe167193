// Stand-in for the app's servers (test/start-up only): placeholder images, streams, files and web pages.
package stubserver;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Small generated files: a solid PNG per image path, QR codes, stream placeholders, a ticket pass, HTML pages. */
final class Media {

    private static final Map<String, byte[]> PNG_CACHE = new ConcurrentHashMap<>();

    private Media() {
    }

    /** A 160x90 PNG of one colour picked from the path, so different images look different. */
    static byte[] png(String path) {
        return PNG_CACHE.computeIfAbsent(path, p -> {
            // hue from the path; saturation 0.55, brightness 0.75
            double h = (p.hashCode() & 0xFFFF) / 65536.0 * 6;
            double v = 0.75 * 255;
            double min = v * (1 - 0.55);
            double f = h - Math.floor(h);
            double up = min + (v - min) * f;
            double down = v - (v - min) * f;
            double[][] sectors = {{v, up, min}, {down, v, min}, {min, v, up}, {min, down, v}, {up, min, v}, {v, min, down}};
            double[] c = sectors[(int) h % 6];
            return solidPng(160, 90, (int) c[0], (int) c[1], (int) c[2]);
        });
    }

    static byte[] solidPng(int w, int h, int r, int g, int b) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(r);
                    raw.write(g);
                    raw.write(b);
                }
            }
            return encodePng(w, h, 2, raw.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A black-on-white QR code of the text (zxing), 4 pixels a module, with its quiet zone. */
    static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text == null ? "" : text, BarcodeFormat.QR_CODE, 0, 0);
            int scale = 4;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < m.getHeight() * scale; y++) {
                raw.write(0);
                for (int x = 0; x < m.getWidth() * scale; x++) {
                    raw.write(m.get(x / scale, y / scale) ? 0 : 255);
                }
            }
            return encodePng(m.getWidth() * scale, m.getHeight() * scale, 0, raw.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** PNG file of filtered 8-bit rows; colour type 2 is RGB, 0 grey. */
    private static byte[] encodePng(int w, int h, int colourType, byte[] rows) throws IOException {
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(rows);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[]{8, (byte) colourType, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** HLS playlist of one placeholder segment; live playlists have no end tag. */
    static String hlsPlaylist(boolean live) {
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\nsegment0.ts\n"
                + (live ? "" : "#EXT-X-ENDLIST\n");
    }

    /** MPEG transport stream: ten null packets. */
    static byte[] tsSegment() {
        // Each packet carries the MPEG-TS null PID 0x1FFF (byte 1 is 0x1F, byte 2 is 0xFF), which
        // players discard, so this segment holds no picture or sound, unlike a real stream
        // segment.
        byte[] b = new byte[188 * 10];
        for (int i = 0; i < b.length; i += 188) {
            b[i] = 0x47;
            b[i + 1] = 0x1F;
            b[i + 2] = (byte) 0xFF;
            b[i + 3] = 0x10;
            for (int j = 4; j < 188; j++) {
                b[i + j] = (byte) 0xFF;
            }
        }
        return b;
    }

    /** An MP4 file holding only its ftyp and free boxes. */
    static byte[] mp4() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        writeInt(o, 24);
        o.write("ftypisom".getBytes(StandardCharsets.US_ASCII), 0, 8);
        writeInt(o, 0x200);
        o.write("isommp41".getBytes(StandardCharsets.US_ASCII), 0, 8);
        writeInt(o, 16);
        o.write("free".getBytes(StandardCharsets.US_ASCII), 0, 4);
        o.write(new byte[8], 0, 8);
        return o.toByteArray();
    }

    /** MPEG audio: silent frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz). */
    static byte[] mp3() {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = 0x64;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < 10; i++) {
            o.write(frame, 0, frame.length);
        }
        return o.toByteArray();
    }

    /** A wallet pass (zip with pass.json) for a bought ticket. */
    static byte[] ticketPass(JsonObject reservation, String ticketUrl) {
        JsonObject event = reservation.getAsJsonObject("event");
        String eventName = Store.str(event.getAsJsonArray("infos").get(0).getAsJsonObject(), "name");
        JsonObject pass = new JsonObject();
        pass.addProperty("formatVersion", 1);
        pass.addProperty("serialNumber", Store.str(reservation, "id"));
        pass.addProperty("description", eventName);
        pass.addProperty("organizationName", "StreanOTT");
        pass.addProperty("relevantDate", new java.util.Date(Store.num(event, "eventStart")).toInstant().toString());
        pass.addProperty("locations", Store.str(event, "location"));
        pass.addProperty("seat", Store.str(reservation, "seatNumber"));
        JsonObject barcode = new JsonObject();
        barcode.addProperty("format", "PKBarcodeFormatQR");
        barcode.addProperty("message", ticketUrl);
        barcode.addProperty("messageEncoding", "utf-8");
        pass.add("barcode", barcode);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The zip holds just pass.json and icon.png, with no manifest.json or signature, which
            // Apple Wallet needs before it accepts a pass.
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("pass.json"));
                zip.write(pass.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("icon.png"));
                zip.write(png("pass/" + Store.str(reservation, "id")));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String bodyHtml) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body style=\"font-family:sans-serif;margin:16px\"><h2>"
                + escape(title) + "</h2>" + bodyHtml + "</body></html>";
    }

    /** The web payment page: it cannot take payments here, so nothing is bought. */
    static String paymentPage(Map<String, String> q) {
        StringBuilder rows = new StringBuilder();
        for (String k : new String[]{"name", "amount", "currency", "datatype", "dataId"}) {
            if (q.get(k) != null) {
                rows.append("<tr><td>").append(escape(k)).append("</td><td>").append(escape(q.get(k))).append("</td></tr>");
            }
        }
        return page("Payment", "<table>" + rows + "</table><p id=\"status\">Status: unpaid</p>"
                + "<p>The payment can't be completed here. Nothing has been charged and nothing was bought.</p>");
    }

    /** The inside-ad player page: shows the ad and tells the app through its "Android" bridge. */
    static String adPage(Map<String, String> q) {
        int duration = 10;
        int closeAfter = 5;
        try {
            duration = Integer.parseInt(q.getOrDefault("duration", "10"));
            closeAfter = Integer.parseInt(q.getOrDefault("btn_start", "5"));
        } catch (NumberFormatException ignored) {
            // keep the defaults
        }
        String media = q.get("image") != null ? "<img src=\"" + escape(q.get("image")) + "\" style=\"width:100%\">"
                : "<video src=\"" + escape(q.getOrDefault("video", q.get("ad"))) + "\" autoplay muted style=\"width:100%\"></video>";
        String more = q.get("learn_more_url") == null || q.get("learn_more_url").isEmpty() ? ""
                : "<a href=\"" + escape(q.get("learn_more_url")) + "\">" + escape(q.get("learn_more_text")) + "</a>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body style=\"margin:0\">" + media + more
                + "<button id=\"close\" style=\"display:none\" onclick=\"stop()\">" + escape(q.getOrDefault("btn_text", "Close")) + "</button>"
                + "<script>function stop(){if(window.Android){Android.stopAd();}}"
                + "if(window.Android){Android.startAd();}"
                + "setTimeout(function(){document.getElementById('close').style.display='block';}," + closeAfter * 1000 + ");"
                + "setTimeout(stop," + duration * 1000 + ");</script></body></html>";
    }
}
