// Part of the replacement for the app's backend server, which does not exist on this machine.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/** Generated file contents: solid-colour PNG pictures and a short silent MP3. */
final class Media {

    private Media() {
    }

    /** A PNG of the given size in one colour ("#RRGGBB"). */
    static byte[] png(String color, int width, int height) {
        int rgb = Integer.parseInt(color.substring(1), 16);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * About 1.1 s of silence: MPEG-1 Layer III frames, 32 kbit/s, 32 kHz, mono. Each frame is 144 bytes:
     * the 4-byte header, 17 bytes of side information that are all zero (no main data, so every sample
     * decodes to 0) and padding.
     */
    static byte[] silentMp3() {
        int frames = 30;
        byte[] data = new byte[frames * 144];
        for (int i = 0; i < frames; i++) {
            int at = i * 144;
            data[at] = (byte) 0xFF;
            data[at + 1] = (byte) 0xFB;
            data[at + 2] = (byte) 0x18;
            data[at + 3] = (byte) 0xC0;
        }
        return data;
    }
}
