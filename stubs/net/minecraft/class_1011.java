package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Stand-in for Minecraft 1.21.9's NativeImage (class_1011): ARGB pixels held in a BufferedImage. */
public class class_1011 {
    public enum class_1012 { field_4997 }

    final BufferedImage image;

    /**
     * The format and useStb arguments are ignored, and pixels sit on the Java heap rather than in
     * native memory as in Minecraft.
     */
    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public class_1011(int width, int height, boolean useStb) { this(class_1012.field_4997, width, height, useStb); }

    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("not an image");
        class_1011 img = new class_1011(read.getWidth(), read.getHeight(), false);
        img.image.getGraphics().drawImage(read, 0, 0, null);
        return img;
    }

    public void method_61941(int x, int y, int argb) { image.setRGB(x, y, argb); }
}
