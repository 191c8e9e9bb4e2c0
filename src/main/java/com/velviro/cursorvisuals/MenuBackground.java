/*
 * Decodes an animated GIF resource on a daemon thread into at most 120 composited frames, each
 * scaled to 640x360. The first render call after decoding uploads them as textures, and later
 * calls cross-fade between consecutive frames at 12 per second. The decode thread publishes its
 * results through the volatile pending and decodeDone fields. render reads those fields and calls
 * uploadPending on its own thread, which registers one texture per frame and sets ready. Until
 * ready is true, render draws nothing. panelBounds turns the PANEL fractions into pixel bounds for
 * a given screen size.
 */
package com.velviro.cursorvisuals;

import java.awt.Color;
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
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.w3c.dom.Node;

/**
 * Renders the Killua menu background from
 * assets/cursorvisuals/video/killua.gif  (all frames, full motion).
 *
 * Frame count is bounded to keep memory sane.
 */
public class MenuBackground {

    private static final int    MAX_FRAMES  = 120;
    private static final int    ANIM_FPS    = 12;
    /**
     * Integer division makes this 83 ms, so a full 120-frame loop lasts 9960 ms.
     */
    private static final long   FRAME_MS    = 1000L / ANIM_FPS;
    public  static final float  PANEL_L = 0.105f;
    public  static final float  PANEL_R = 0.895f;
    public  static final float  PANEL_T = 0.082f;
    public  static final float  PANEL_B = 0.905f;

    /**
     * Written and read only through uploadPending and render, so these fields are not volatile.
     */
    private static class_2960[] FRAMES      = null;
    private static int          frameCount  = 0;
    private static boolean      ready       = false;

    // Written by background thread; read by render thread in render()/uploadPending().
    // volatile ensures visibility; 'ready' guards the upload exactly once.
    private static volatile BufferedImage[] pending    = null;
    private static volatile boolean         decodeDone = false;

    /**
     * Kicks off GIF decoding on a background thread so it NEVER blocks startup.
     * Pixel uploads happen lazily on the first render() call (main thread only).
     */
    public static void warmUp() {
        Thread t = new Thread(() -> {
            // try-with-resources accepts a null resource, so iis is null when the resource is
            // missing and the check below exits cleanly.
            try (InputStream is = MenuBackground.class.getResourceAsStream(
                        "/assets/cursorvisuals/video/killua.gif");
                 ImageInputStream iis = is == null ? null : ImageIO.createImageInputStream(is)) {
                if (is == null) { decodeDone = true; return; }

                Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
                // Every early exit and the catch block set decodeDone. When pending stays null,
                // render keeps returning without drawing.
                if (!readers.hasNext()) { decodeDone = true; return; }

                ImageReader reader = readers.next();
                reader.setInput(iis);

                // Passing true makes the reader scan the whole stream to count frames. The canvas
                // size is taken from frame 0.
                int numFrames = reader.getNumImages(true);
                int gifW = reader.getWidth(0);
                int gifH = reader.getHeight(0);

                List<BufferedImage> result = new ArrayList<>();
                BufferedImage canvas = new BufferedImage(gifW, gifH, BufferedImage.TYPE_INT_ARGB);
                Graphics2D canvasGraphics = canvas.createGraphics();
                canvasGraphics.setBackground(new Color(0, 0, 0, 0));

                // Stops at MAX_FRAMES even if the file holds more frames.
                for (int i = 0; i < numFrames && result.size() < MAX_FRAMES; i++) {
                    BufferedImage raw = reader.read(i);
                    int fx = 0, fy = 0;
                    String disposal = "doNotDispose";
                    // If the metadata cannot be read, the frame is drawn at 0,0 with doNotDispose.
                    try {
                        IIOMetadataNode root = (IIOMetadataNode)
                                reader.getImageMetadata(i).getAsTree(
                                        reader.getImageMetadata(i).getNativeMetadataFormatName());
                        Node imgDesc = root.getElementsByTagName("ImageDescriptor").item(0);
                        if (imgDesc != null) {
                            fx = Integer.parseInt(((IIOMetadataNode) imgDesc).getAttribute("imageLeftPosition"));
                            fy = Integer.parseInt(((IIOMetadataNode) imgDesc).getAttribute("imageTopPosition"));
                        }
                        Node gce = root.getElementsByTagName("GraphicControlExtension").item(0);
                        if (gce != null)
                            disposal = ((IIOMetadataNode) gce).getAttribute("disposalMethod");
                    } catch (Exception ignored) {}

                    Raster prev = "restoreToPrevious".equals(disposal) ? canvas.getData() : null;
                    canvasGraphics.drawImage(raw, fx, fy, null);
                    BufferedImage snap = new BufferedImage(gifW, gifH, BufferedImage.TYPE_INT_ARGB);
                    // A copy is taken because the canvas keeps changing with later frames. Scaling
                    // ignores the source aspect ratio.
                    snap.createGraphics().drawImage(canvas, 0, 0, null);
                    result.add(scale(snap, 640, 360));

                    // Clearing or restoring happens after the snapshot, so it only affects the next
                    // frame. Any other disposal value leaves the canvas as it is.
                    if ("restoreToBackgroundColor".equals(disposal))
                        canvasGraphics.clearRect(fx, fy, raw.getWidth(), raw.getHeight());
                    if (prev != null) canvas.setData(prev);
                }
                canvasGraphics.dispose();
                pending    = result.toArray(new BufferedImage[0]);
                decodeDone = true;
            } catch (Exception e) {
                decodeDone = true;
                e.printStackTrace();
            }
        }, "cv-gif-decode");
        t.setDaemon(true);
        t.start();
    }

    /** Called on the main/render thread the first time pixels are ready. */
    private static void uploadPending() {
        BufferedImage[] imgs = pending;
        // An empty or missing batch leaves ready false.
        if (imgs == null || imgs.length == 0) { ready = false; return; }
        class_310 mc = class_310.method_1551();
        class_2960[] locs = new class_2960[imgs.length];
        for (int i = 0; i < imgs.length; i++) {
            // Each frame gets its own identifier, cv_frame_0, cv_frame_1 and so on, registered
            // with method_4616 on the class_310 instance.
            locs[i] = class_2960.method_60654("cv_frame_" + i);
            mc.method_1531().method_4616(locs[i],
                    new class_1043(() -> "cv_frame", toNative(imgs[i])));
        }
        FRAMES     = locs;
        frameCount = FRAMES.length;
        pending    = null;
        ready      = true;
    }

    public static void render(class_332 g, int x, int y,
                               int w, int h, long now) {
        if (!ready) {
            // Upload textures on first call (main thread) once the background thread
            // has finished decoding.
            if (decodeDone && pending != null) uploadPending();
            return;
        }

        // Example: with 120 frames and now = 10000, elapsed = 10000 % 9960 = 40, so cur = 0, next
        // = 1. t = smoothstep(40/83 ≈ 0.482) ≈ 0.473, which draws frame 0 at alpha 0.527 and frame
        // 1 at 0.473.
        long   elapsed = now % (FRAME_MS * frameCount);
        int    cur     = (int)(elapsed / FRAME_MS);
        int    next    = (cur + 1) % frameCount;
        float  t       = smoothstep((elapsed % FRAME_MS) / (float) FRAME_MS);

        // Draw the current frame, then the next one on top during the transition
        drawFrame(g, FRAMES[cur],  x, y, w, h, 1f - t);
        // Skips the second draw when it would be nearly invisible, right at the start of each
        // frame slot.
        if (t > 0.005f)
            drawFrame(g, FRAMES[next], x, y, w, h, t);
    }

    /**
     * Returns {left x, top y, right x, bottom y}. Example: 1920x1080 gives {201, 88, 1718, 977}
     * after truncation.
     */
    public static int[] panelBounds(int screenW, int screenH) {
        return new int[]{
            (int)(screenW * PANEL_L), (int)(screenH * PANEL_T),
            (int)(screenW * PANEL_R), (int)(screenH * PANEL_B)
        };
    }

    public static boolean isReady() { return ready; }

    private static float smoothstep(float t) { return t * t * (3f - 2f * t); }

    private static BufferedImage scale(BufferedImage src, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                           RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    // Converts ARGB pixels to the ABGR layout expected by the native image
    private static class_1011 toNative(BufferedImage bi) {
        int w = bi.getWidth(), h = bi.getHeight();
        class_1011 ni = new class_1011(w, h, false);
        for (int py = 0; py < h; py++) for (int px = 0; px < w; px++) {
            int argb = bi.getRGB(px, py);
            int a = (argb >>> 24), r = (argb >> 16) & 0xFF,
                g = (argb >>  8) & 0xFF, b = argb & 0xFF;
            // Swaps the red and blue bytes and keeps alpha and green. Example: 0xFF112233 becomes
            // 0xFF332211.
            ni.method_61941(px, py, (a << 24) | (b << 16) | (g << 8) | r);
        }
        return ni;
    }

    private static void drawFrame(class_332 g, class_2960 loc,
            int x, int y, int w, int h, float alpha) {
        // The colour puts alpha times 255 in the top byte over white, so alpha 0.5 gives
        // 0x7FFFFFFF.
        g.method_25291(class_10799.field_56883,
            loc,
            x, y, 0f, 0f, w, h, w, h, ((int) (alpha * 255) << 24) | 0xFFFFFF);
    }
}
