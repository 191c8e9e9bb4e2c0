/*
 * Decodes a bundled GIF once into a list of upscaled textures, then draws the frame matching a
 * given time as a stretched, textured rectangle. ensureLoaded runs load, which draws each frame
 * onto one shared canvas using its offsets and disposal method. It then resamples the canvas to
 * SIZE square, converts the pixels, registers the result as a texture and records the frame's
 * delay. totalMs, the sum of those delays, lets currentFrame map any millisecond value onto a
 * looping timeline. renderStretched draws nothing until frames exist.
 */
package com.velviro.cursorvisuals;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GifPlayer {

    /**
     * Every frame texture is this width and height whatever the GIF's size, so non-square GIFs are
     * stretched to a square.
     */
    private static final int SIZE = 512; // high resolution upscale

    /**
     * loc names the registered texture; delayMs is how long that frame stays on screen.
     */
    private record Frame(class_2960 loc, long delayMs) {}

    private static final List<Frame> FRAMES = new ArrayList<>();
    /**
     * Set once after every frame is loaded; while it is zero, currentFrame returns null.
     */
    private static long totalMs = 0;
    private static boolean loaded = false;

    /**
     * loaded is set before loading starts, so a failure is logged once and never retried; isLoaded
     * checks FRAMES instead.
     */
    public static void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        try {
            load("/assets/cursorvisuals/textures/gif/killua.gif");
        } catch (Exception e) {
            System.err.println("[CursorVisuals] GIF load failed: " + e.getMessage());
        }
    }

    /**
     * Frames are registered with the game's texture manager as they are decoded. If the resource
     * is missing, no gif reader exists, or the image count is zero, it returns with no frames.
     */
    private static void load(String path) throws Exception {
        try (InputStream is = GifPlayer.class.getResourceAsStream(path);
             ImageInputStream iis = is == null ? null : ImageIO.createImageInputStream(is)) {
            if (is == null) { System.err.println("[CursorVisuals] GIF not found: " + path); return; }

            Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix("gif");
            if (!readers.hasNext()) return;
            ImageReader reader = readers.next();
            reader.setInput(iis, false, false);

            // Passing true lets the reader scan the whole stream so it can count every frame.
            int n = reader.getNumImages(true);
            if (n == 0) return;

            BufferedImage canvas = null;
            Graphics2D gc = null;

            for (int f = 0; f < n; f++) {
                IIOMetadataNode root = (IIOMetadataNode)
                    reader.getImageMetadata(f).getAsTree("javax_imageio_gif_image_1.0");

                IIOMetadataNode gce   = findNode(root, "GraphicControlExtension");
                IIOMetadataNode idesc = findNode(root, "ImageDescriptor");

                // Defaults are an 80 ms delay, disposal 1 (leave the frame in place) and placement
                // at the canvas origin.
                long delay = 80; int disposal = 1, fx = 0, fy = 0;

                if (gce != null) {
                    // GIF delays are in hundredths of a second, so delayTime 5 becomes 50 ms; a
                    // value of 0 or an unparsable one keeps the 80 ms default.
                    try { int d = Integer.parseInt(gce.getAttribute("delayTime")); if (d > 0) delay = d * 10L; } catch (Exception ignored) {}
                    String dm = gce.getAttribute("disposalMethod");
                    if ("restoreToBackgroundColor".equals(dm)) disposal = 2;
                    else if ("restoreToPrevious".equals(dm)) disposal = 3;
                }
                if (idesc != null) {
                    try { fx = Integer.parseInt(idesc.getAttribute("imageLeftPosition")); } catch (Exception ignored) {}
                    try { fy = Integer.parseInt(idesc.getAttribute("imageTopPosition"));  } catch (Exception ignored) {}
                }

                BufferedImage frame = reader.read(f);
                int fw = frame.getWidth(), fh = frame.getHeight();

                // The canvas is created from the first frame's size and offset, then reused for
                // every later frame.
                if (canvas == null) {
                    int cw = Math.max(fw + fx, fw);
                    int ch = Math.max(fh + fy, fh);
                    canvas = new BufferedImage(cw, ch, BufferedImage.TYPE_INT_ARGB);
                    gc = canvas.createGraphics();
                    gc.setComposite(java.awt.AlphaComposite.SrcOver);
                }

                // Frames are composited onto the shared canvas, so partial frames layer over what
                // earlier frames left. A restore-to-previous frame keeps the canvas as it was.
                Raster prev = disposal == 3 ? canvas.getData() : null;
                // prev was read before this draw, so a restore-to-previous frame can be undone
                // once its snapshot is taken.
                gc.drawImage(frame, fx, fy, null);

                // scale to SIZE with high-quality bicubic interpolation
                BufferedImage snap = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
                Graphics2D sg = snap.createGraphics();
                sg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                sg.setRenderingHint(RenderingHints.KEY_RENDERING,     RenderingHints.VALUE_RENDER_QUALITY);
                // The whole accumulated canvas is stretched into the SIZE square, not just this
                // frame's rectangle.
                sg.drawImage(canvas, 0, 0, SIZE, SIZE, null);
                sg.dispose();

                // ARGB → ABGR for the native image
                class_1011 ni = new class_1011(SIZE, SIZE, false);
                for (int y = 0; y < SIZE; y++)
                    for (int x = 0; x < SIZE; x++) {
                        int px = snap.getRGB(x, y);
                        int a = (px >> 24) & 0xFF, r = (px >> 16) & 0xFF, gv = (px >> 8) & 0xFF, b = px & 0xFF;
                        // Repacks the channels: ARGB 0x80FF0000 (half-transparent red) gives
                        // a=0x80 and r=0xFF, and is written as 0x800000FF, with red in the low
                        // byte.
                        ni.method_4305(x, y, r | (gv << 8) | (b << 16) | (a << 24));
                    }

                class_1043 tex = new class_1043(ni);
                // The new texture must be bound so these filter settings apply to it.
                GlStateManager._bindTexture(tex.method_4624());
                GlStateManager._texParameter(3553, 10241, 9729); // linear min
                GlStateManager._texParameter(3553, 10240, 9729); // linear mag
                // The frame index in the name gives each frame its own registered location.
                class_2960 loc = class_310.method_1551().method_1531()
                    .method_4617("cursorvisuals_killua_" + f, tex);
                FRAMES.add(new Frame(loc, delay));

                // Disposal runs after the snapshot, so it only changes what later frames are drawn
                // over; restore-to-background clears this frame's rectangle to transparent.
                if (disposal == 2) {
                    gc.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.CLEAR));
                    gc.fillRect(fx, fy, fw, fh);
                    gc.setComposite(java.awt.AlphaComposite.SrcOver);
                }
                if (prev != null) canvas.setData(prev);
            }

            if (gc != null) gc.dispose();
            // The delays are summed once at the end; each is at least the parsed positive value or
            // 80, so the total is positive whenever frames exist.
            totalMs = FRAMES.stream().mapToLong(Frame::delayMs).sum();
        }
    }

    /**
     * Searches depth-first and returns the first node with this name anywhere below root, or null.
     */
    private static IIOMetadataNode findNode(IIOMetadataNode root, String name) {
        NodeList ch = root.getChildNodes();
        for (int i = 0; i < ch.getLength(); i++) {
            Node node = ch.item(i);
            if (name.equals(node.getNodeName()) && node instanceof IIOMetadataNode m) return m;
            if (node instanceof IIOMetadataNode sub) { IIOMetadataNode r = findNode(sub, name); if (r != null) return r; }
        }
        return null;
    }

    /**
     * Takes now modulo totalMs and walks the cumulative delays. With delays 80, 40 and 80 (total
     * 200) and now 1130, pos is 130; it is past 80 and 120 but below 200, so the third frame is
     * chosen.
     */
    private static class_2960 currentFrame(long now) {
        if (FRAMES.isEmpty() || totalMs <= 0) return null;
        long pos = now % totalMs, acc = 0;
        // Only a starting value: pos is always below totalMs, so the loop breaks on some frame.
        Frame cur = FRAMES.get(0);
        for (Frame f : FRAMES) { acc += f.delayMs(); if (pos < acc) { cur = f; break; } }
        return cur.loc();
    }

    public static void renderStretched(class_332 g, int x, int y, int w, int h, long now) {
        renderStretched(g, x, y, w, h, now, 1f);
    }

    /**
     * alpha scales the texture's opacity through the shader color, which is set back to opaque
     * white after drawing.
     */
    public static void renderStretched(class_332 g, int x, int y, int w, int h, long now, float alpha) {
        class_2960 loc = currentFrame(now);
        if (loc == null) return;
        try {
            RenderSystem.setShader(class_757::method_34542);
            RenderSystem.setShaderTexture(0, loc);
            RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Vertices go through the current pose matrix of g, so the rectangle follows its
            // transforms.
            Matrix4f m = g.method_51448().method_23760().method_23761();
            class_289 tes = class_289.method_1348();
            class_287 bb = tes.method_1349();
            bb.method_1328(class_293.class_5596.field_27382, class_290.field_1585);
            // The corners run bottom-left, bottom-right, top-right, top-left, and v=0 sits at y,
            // so the texture's top row appears at the top of the rectangle.
            bb.method_22918(m, x,     y + h, 0).method_22913(0f, 1f).method_1344();
            bb.method_22918(m, x + w, y + h, 0).method_22913(1f, 1f).method_1344();
            bb.method_22918(m, x + w, y,     0).method_22913(1f, 0f).method_1344();
            bb.method_22918(m, x,     y,     0).method_22913(0f, 0f).method_1344();
            tes.method_1350();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        } catch (Exception ignored) {}
    }

    /**
     * True once at least one frame was registered, regardless of the loaded flag.
     */
    public static boolean isLoaded() { return !FRAMES.isEmpty(); }
}
