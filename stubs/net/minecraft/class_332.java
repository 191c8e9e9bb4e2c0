package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.joml.Matrix3x2fStack;

/**
 * Stand-in for Minecraft 1.21.9's DrawContext (class_332): paints with Java2D into a frame image, in
 * GUI coordinates under the GUI scale and the JOML matrix stack, clipped by the scissor.
 */
public class class_332 {
    private final class_310 client;
    private final Graphics2D g;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private Shape scissor;

    public class_332(class_310 client, BufferedImage frame) {
        this.client = client;
        this.g = frame.createGraphics();
    }

    public Matrix3x2fStack method_51448() { return matrices; }

    private Graphics2D pose() {
        g.setTransform(new AffineTransform());
        g.setClip(scissor);
        double s = client.method_22683().method_4495();
        g.scale(s, s);
        g.transform(new AffineTransform(matrices.m00, matrices.m01, matrices.m10, matrices.m11, matrices.m20, matrices.m21));
        return g;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Graphics2D p = pose();
        p.setColor(new Color(color, true));
        p.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws the texture region at (u, v) of a texW x texH texture into (x, y, width, height), tinted by color. */
    public void method_25291(RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v,
                             int width, int height, int texW, int texH, int color) {
        // An id not registered as a NativeImageBackedTexture draws nothing here, where Minecraft
        // would load it from resources or show its missing texture.
        if (!(client.method_1531().method_4619(id) instanceof class_1043 tex)) return;
        BufferedImage src = tex.method_4525().image;
        int sw = src.getWidth(), sh = src.getHeight();
        pose().drawImage(tint(src, color), x, y, x + width, y + height,
                Math.round(u / texW * sw), Math.round(v / texH * sh),
                Math.round((u + width) / texW * sw), Math.round((v + height) / texH * sh), null);
    }

    private static BufferedImage tint(BufferedImage src, int color) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < src.getHeight(); y++)
            for (int x = 0; x < src.getWidth(); x++) {
                int p = src.getRGB(x, y), c = 0;
                for (int shift = 0; shift < 32; shift += 8)
                    c |= (((p >>> shift) & 0xFF) * ((color >>> shift) & 0xFF) / 255) << shift;
                out.setRGB(x, y, c);
            }
        return out;
    }

    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        Graphics2D p = pose();
        p.setFont(class_327.FONT);
        // § codes are stripped rather than applied as colours and styles as in Minecraft.
        String s = class_327.strip(text);
        if (shadow) {
            p.setColor(new Color(color & 0xFF000000 | (color >> 2) & 0x3F3F3F, true));
            p.drawString(s, x + 1, y + 8);
        }
        p.setColor(new Color(color, true));
        p.drawString(s, x, y + 7);
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        method_51433(font, text.getString(), x, y, color, shadow);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    /**
     * Each call replaces the one scissor and method_44380 clears it, while Minecraft keeps a
     * stack, intersecting on enable and popping one level on disable.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        scissor = pose().getTransform().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1));
    }

    public void method_44380() { scissor = null; }
}
