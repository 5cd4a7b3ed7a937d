// Stand-in for the app's backend server, which can't be had here: makes the bytes of the files it
// serves (solid colour PNGs, a small video and sound, a poster zip, an apk) from their seed records.
package uk.garralix.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Media {
    private Media() {
    }

    /** The content type a file of this kind is served with. */
    static String contentType(String kind) {
        switch (kind) {
            case "png": return "image/png";
            case "video": return "video/mp4";
            case "sound": return "audio/mpeg";
            case "zip": return "application/zip";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    /** Builds the bytes of a seeded file; a zip's entries are other seeded files, looked up in catalogue. */
    static byte[] bytes(JsonObject file, Catalogue catalogue) throws IOException {
        String kind = file.get("kind").getAsString();
        switch (kind) {
            case "png":
                return png(Color.decode(file.get("color").getAsString()),
                        file.get("width").getAsInt(), file.get("height").getAsInt());
            case "video":
                return box("ftyp", "isom\u0000\u0000\u0002\u0000isomiso2mp41", 4096);
            case "sound":
                return box("ID3", "\u0003\u0000\u0000\u0000\u0000\u0000\u0000", 2048);
            case "zip": {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(out);
                int n = 1;
                for (JsonElement entry : file.getAsJsonArray("entries")) {
                    zip.putNextEntry(new ZipEntry("poster" + n++ + ".png"));
                    zip.write(catalogue.fileBytes(entry.getAsString()));
                    zip.closeEntry();
                }
                zip.close();
                return out.toByteArray();
            }
            case "apk": {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(out);
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"" + file.get("id").getAsString() + "\"/>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(new byte[1024]);
                zip.closeEntry();
                zip.close();
                return out.toByteArray();
            }
            default:
                throw new IOException("unknown file kind " + kind);
        }
    }

    static byte[] png(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A header naming the format, then zero padding up to size bytes. */
    private static byte[] box(String tag, String rest, int size) {
        byte[] bytes = new byte[size];
        byte[] head = (tag + rest).getBytes(StandardCharsets.ISO_8859_1);
        int offset = tag.equals("ftyp") ? 4 : 0;
        if (offset == 4) {
            bytes[3] = (byte) (head.length + 4);
        }
        System.arraycopy(head, 0, bytes, offset, head.length);
        return bytes;
    }
}
