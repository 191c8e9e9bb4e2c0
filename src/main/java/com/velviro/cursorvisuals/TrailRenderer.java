/*
 * Records cursor positions as a time-stamped trail and draws it in one of six styles chosen by
 * Config.trailStyle. update samples movement, spawns evenly spaced points into a bounded deque,
 * and prunes those older than the style's lifetime. render then hands off to a per-style painter
 * that fades each point through effectiveAlpha. The lightning style uses PNG textures that warmUp
 * decodes and grays on a background thread; ensureTrailTextures uploads them on the first
 * lightning render after the volatile rawReady flag is set. Each point carries a scrambled hash
 * whose nibbles pick its sprite, jitter, scale and branches, so its look stays fixed from frame to
 * frame.
 */
package com.velviro.cursorvisuals;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class TrailRenderer {

    // ── Lightning trail texture system ────────────────────────────────────────

    private static final String[] MAIN_NAMES = {
        "killua_trail_03_horizontal_fast",
        "killua_trail_04_short_dash",
        "killua_trail_05_thin_static",
        "killua_trail_06_curved_sweep",
    };
    /**
     * Rotation corrections in radians, one per MAIN_NAMES entry by index, added to the travel
     * angle so each sprite's artwork lines up with the direction of motion.
     */
    private static final float[] MAIN_COR = {
        0.0f, (float) Math.toRadians(-20), 0.0f, (float) Math.toRadians(-8)
    };
    /**
     * Base sprite edge length in pixels per main texture, before scaling; MAIN_NAMES, MAIN_COR and
     * MAIN_SZ are read by the same index, so they must stay the same length and order.
     */
    private static final int[] MAIN_SZ = { 36, 30, 36, 36 };

    /**
     * Branch sprites drawn off the main bolt at an angle; the last entry reuses the main
     * short-dash image but gets its own upload and id.
     */
    private static final String[] BRANCH_NAMES = {
        "killua_trail_07_small_wisp",
        "killua_trail_09_vertical_flick",
        "killua_trail_10_corner_arc",
        "killua_trail_04_short_dash",
    };
    private static final float[] BRANCH_COR = {
        0.0f, (float) Math.toRadians(-90), (float) Math.toRadians(-45), (float) Math.toRadians(-20)
    };
    private static final int[] BRANCH_SZ = { 18, 20, 18, 22 };

    /**
     * Loads every main and branch PNG from the classpath on a daemon thread, so decoding does not
     * stall the caller and does not keep the JVM alive. A missing resource leaves its slot null.
     * Any exception aborts the remaining loads, yet rawReady is still set, so the render side
     * uploads whatever was decoded.
     */
    static void warmUp() {
        Thread t = new Thread(() -> {
            try {
                for (int i = 0; i < MAIN_NAMES.length; i++) {
                    InputStream is = TrailRenderer.class.getResourceAsStream(
                        "/assets/cursorvisuals/textures/trail/" + MAIN_NAMES[i] + ".png");
                    // try (is) closes the stream even if decoding throws.
                    if (is != null) try (is) { RAW_MAIN[i] = desaturate(ImageIO.read(is)); }
                }
                for (int i = 0; i < BRANCH_NAMES.length; i++) {
                    InputStream is = TrailRenderer.class.getResourceAsStream(
                        "/assets/cursorvisuals/textures/trail/" + BRANCH_NAMES[i] + ".png");
                    if (is != null) try (is) { RAW_BRANCH[i] = desaturate(ImageIO.read(is)); }
                }
            } catch (Exception e) {
                // The failure is only logged; slots not yet reached stay null.
                System.err.println("[CursorVisuals] Trail tex load failed: " + e);
            }
            // Written last: because rawReady is volatile, a thread that reads it as true also sees
            // the RAW_ array writes made before it.
            rawReady = true;
        }, "cv-trail-load");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Converts each pixel to gray with the weights 0.299, 0.587 and 0.114 while keeping its alpha,
     * so the lightning can be tinted to any hue later. Pure red 255 gives lum (int)76.245 = 76. A
     * null image from ImageIO passes straight through.
     */
    private static BufferedImage desaturate(BufferedImage src) {
        if (src == null) return null;
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < src.getHeight(); y++)
        for (int x = 0; x < src.getWidth();  x++) {
            int px=src.getRGB(x,y)
            , a=(px>>24)&0xFF, r=(px>>16)&0xFF, g=(px>>8)&0xFF, b=px&0xFF;
            int lum=(int)(0.299f*r+0.587f*g+0.114f*b);
            out.setRGB(x, y, (a << 24) | (lum << 16) | (lum << 8) | lum);
        }
        return out;
    }

    // Uploads a BufferedImage as a Minecraft dynamic texture
    private static class_2960 uploadGray(String id, BufferedImage img) {
        // Copies the image into a class_1011 pixel buffer and registers it under id via
        // method_4616, returning the id for later blits. Only ensureTrailTextures calls it, from
        // the render path.
        int w = img.getWidth(), h = img.getHeight();
        class_1011 ni = new class_1011(w, h, false);
        for (int y = 0; y < h; y++)
        for (int x = 0; x < w;  x++) {
            int px=img.getRGB(x,y), a=(px>>24)&0xFF, r=(px>>16)&0xFF, gv=(px>>8)&0xFF, bv=px&0xFF;
            // Repacks the channels with red in the low byte and alpha in the top byte, the reverse
            // of BufferedImage's ARGB int order. For the gray pixels made by desaturate, red and
            // blue are equal, so only the alpha placement matters.
            ni.method_61941(x, y, r | (gv<<8) | (bv<<16) | (a<<24));
        }
        class_1043 dt = new class_1043(() -> "cv_star", ni);
        class_2960 rl = class_2960.method_60654(id);
        class_310.method_1551().method_1531().method_4616(rl, dt);
        return rl;
    }

    /**
     * Set by the loader thread when decoding ends; volatile so the render thread sees it without
     * locks.
     */
    private static volatile boolean rawReady  = false;
    /**
     * Only touched by ensureTrailTextures, so the uploads happen at most once.
     */
    private static boolean texReady  = false
    ;
    /**
     * Decoded images wait here until uploaded, then the slot is nulled to free the pixels. The TEX
     * arrays hold the registered ids at the same indexes and stay null for any image that failed
     * to load.
     */
    private static BufferedImage[] RAW_MAIN   = new BufferedImage[MAIN_NAMES.length];
    private static BufferedImage[] RAW_BRANCH = new BufferedImage[BRANCH_NAMES.length];
    private static class_2960[]    TEX_MAIN   = new class_2960[MAIN_NAMES.length];
    private static class_2960[]    TEX_BRANCH = new class_2960[BRANCH_NAMES.length];

    /**
     * Does nothing until loading has finished, then uploads every decoded image once.
     */
    private static void ensureTrailTextures() {
        if (texReady || !rawReady) return;
        for (int i = 0; i < MAIN_NAMES.length; i++)
            if (RAW_MAIN[i] != null) { TEX_MAIN[i] = uploadGray("cv_trail_m" + i, RAW_MAIN[i]); RAW_MAIN[i] = null; }
        for (int i = 0; i < BRANCH_NAMES.length; i++)
            if (RAW_BRANCH[i] != null) { TEX_BRANCH[i] = uploadGray("cv_trail_b" + i, RAW_BRANCH[i]); RAW_BRANCH[i] = null; }
        texReady = true;
    }

    private static final long LIGHTNING_LIFE_MS = 360;
    private static final long SOLID_LIFE_MS     = 700;
    private static final long RIBBON_LIFE_MS    = 900;
    private static final long DOTS_LIFE_MS      = 800;
    private static final long SPARKLE_LIFE_MS   = 1000;
    private static final long BLOOD_LIFE_MS     = 850;
    /**
     * Lifetime used to prune points: the style's fade time, plus ghostLifeMs when ghosting is on.
     * For example, ribbon (style 2) with a 500 ms ghost keeps points for 900 + 500 = 1400 ms.
     * Styles other than 1–5 fall back to the lightning time, matching render's default case.
     */
    private static long trailLife() {
        long base = Config.trailStyle == 1 ? SOLID_LIFE_MS
                  : Config.trailStyle == 2 ? RIBBON_LIFE_MS
                  : Config.trailStyle == 3 ? DOTS_LIFE_MS
                  : Config.trailStyle == 4 ? SPARKLE_LIFE_MS
                  : Config.trailStyle == 5 ? BLOOD_LIFE_MS
                  : LIGHTNING_LIFE_MS;
        return Config.ghostEnabled ? base + Config.ghostLifeMs : base;
    }
    /**
     * Hard cap on stored points, which bounds per-frame drawing work. SPAWN_DIST is the pixel
     * spacing between spawned points.
     */
    private static final int      MAX_POINTS       = 400;
    private static final float    SPAWN_DIST       = 4.0f;

    // ── Shared point type ─────────────────────────────────────────────────────

    private static final class Point {
        /**
         * Position, smoothed travel angle in radians, and interpolated spawn time; hash is the
         * scrambled spawn index that seeds per-point variation.
         */
        float x, y, angle;
        long  timeMs;
        int   hash;
    }

    /**
     * Oldest point at the head, newest at the tail. Spawn times never decrease along the deque,
     * which lets pruning stop at the first live point.
     */
    private final Deque<Point> points = new ArrayDeque<>();

    /**
     * NaN means no sample yet, so the next update only records the position.
     */
    private float prevX = Float.NaN, prevY = Float.NaN;
    private long  prevTime  = 0;
    private float smoothAngle = 0f;
    /**
     * Distance moved since the last spawned point, carried between calls so spacing stays even
     * across frames.
     */
    private float distAccum   = 0f;
    /**
     * Reset only by clear, so hashes repeat after a clear.
     */
    private int   spawnCount  = 0;

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public void update(float mx, float my, long now) {
        // The first sample after construction or clear has nothing to measure against, so it seeds
        // the previous position and returns.
        if (Float.isNaN(prevX)) { prevX=mx; prevY=my; prevTime=now; smoothAngle=0f; return; }

        float dx = mx-prevX, dy = my-prevY;
        float dist = (float)Math.sqrt(dx*dx+dy*dy);
        // Moves under 0.3 px return without updating prevX/prevY, so slow drift accumulates
        // against the last recorded spot. The expiry prune at the end is skipped too; meanwhile
        // render's effectiveAlpha check hides expired points.
        if (dist < 0.3f) return;

        // Smooth direction to prevent jitter
        float rawAngle = (float)Math.atan2(dy, dx);
        // The difference is wrapped into [-π, π] so the average turns the short way. With
        // smoothAngle 3.0 and raw -3.0, diff is -6.0, which wraps to about 0.28 rather than a near
        // full turn backwards.
        float diff = rawAngle - smoothAngle;
        while (diff >  Math.PI) diff -= 2*(float)Math.PI;
        while (diff < -Math.PI) diff += 2*(float)Math.PI;
        // Each call closes 45% of the remaining gap, so a sharp turn settles over a few samples.
        smoothAngle += diff * 0.45f;   // exponential moving average

        float traveled = distAccum + dist;
        // Spawns one point per SPAWN_DIST of path, interpolated along this frame's segment. For
        // example, distAccum 1 and dist 10 give traveled 11. The first point lands at t = 1 - 7/10
        // = 0.3 (3 px in, completing the 4 px gap), the second at t = 0.7, and 3 px carry over
        // into distAccum.
        while (traveled >= SPAWN_DIST) {
            traveled -= SPAWN_DIST;
            float t = Math.max(0f, Math.min(1f, 1f - traveled / dist));
            Point p = new Point();
            p.x=prevX+dx*t; p.y=prevY+dy*t;
            // The spawn time is interpolated with the same t, so points along one fast segment
            // still age in order.
            p.timeMs = prevTime+(long)((now-prevTime)*t);
            p.angle  = smoothAngle;
            // The hash comes from a counter, not randomness, so a point keeps the same sprite and
            // offsets every frame.
            p.hash   = scramble(spawnCount++);
            points.addLast(p);
            // Drops the oldest point once the cap is passed.
            if (points.size() > MAX_POINTS) points.removeFirst();
        }
        distAccum=traveled; prevX=mx; prevY=my; prevTime=now;

        // Expired points are removed from the head only, relying on the deque's time order.
        long cutoff = now - trailLife();
        while (!points.isEmpty() && points.peekFirst().timeMs < cutoff) points.removeFirst();
    }

    // ── Ghost alpha helper ────────────────────────────────────────────────────

    /**
     * Returns the final alpha for a trail point, handling both normal fade-out and
     * ghost linger. Returns -1 when the point should be skipped/removed.
     * @param normalLifeMs  the effect's designed lifetime in ms (at which normalAlpha=0)
     */
    private float effectiveAlpha(long pointAge, long normalLifeMs) {
        // Example: age 180 in a 360 ms life gives a = 0.5 and raw = 0.25 * 0.95 = 0.2375. With
        // ghosting and ghostLifeMs 400, age 560 gives ga = 0.5 and raw = 0.25 * 0.55 = 0.1375, so
        // the ghost phase restarts its own curve at a 0.55 peak. The result is then scaled by
        // trailOpacity clamped to [0, 1].
        float a = (float) pointAge / normalLifeMs;
        float raw;
        if (a < 1f) {
            // Normal fade-out window
            raw = (1f - a) * (1f - a) * 0.95f;
        } else {
            // Past natural end of life: ghost linger.
            if (!Config.ghostEnabled) return -1f;
            float ga = (float)(pointAge - normalLifeMs) / Config.ghostLifeMs;
            if (ga >= 1f) return -1f;
            raw = (1f - ga) * (1f - ga) * 0.55f;
        }
        return raw * Math.max(0f, Math.min(1f, Config.trailOpacity));
    }

    // ── Render ────────────────────────────────────────────────────────────────

    private static void setTrailBlend() {
        // Intentionally empty: trails use the default alpha blend.
    }

    /**
     * Only reads the point list; update must run separately to feed it.
     */
    public void render(class_332 g, long now) {
        if (!Config.trailEnabled) return;
        // Any exception thrown by a style painter is discarded, so a failed draw skips the trail
        // for this frame instead of propagating.
        try {
            switch (Config.trailStyle) {
                case 1:  renderSolid(g, now);   break;
                case 2:  renderRibbon(g, now);  break;
                case 3:  renderDots(g, now);    break;
                case 4:  renderSparkle(g, now); break;
                case 5:  renderBloodTrail(g, now); break;
                default: renderLightning(g, now); break;
            }
        } catch (Exception ignored) {}
    }

    // ── 0: Lightning ──────────────────────────────────────────────────────────

    private void renderLightning(class_332 g, long now) {
        // Uploads happen on the first lightning frame after loading; until then nothing is drawn.
        ensureTrailTextures();
        if (!texReady) return;

        setTrailBlend();

        float[] tc = Config.hueToRgb(Config.currentHue(Config.trailHue));
        // Rescales the hue color so its largest channel is 1: (0.5, 0.25, 0) becomes (1, 0.5, 0).
        // Near-black colors are left as they are to avoid dividing by almost zero.
        float tm=Math.max(tc[0],Math.max(tc[1],tc[2]));
        float nr=tm>0.01f?Math.min(1f,tc[0]/tm):tc[0];
        float ng=tm>0.01f?Math.min(1f,tc[1]/tm):tc[1];
        float nb=tm>0.01f?Math.min(1f,tc[2]/tm):tc[2];

        for (Point p : points) {
            long pointAge = now - p.timeMs;
            float alpha = effectiveAlpha(pointAge, LIGHTNING_LIFE_MS);
            if (alpha < 0f) continue;

            // Past its normal life a point is in its ghost phase: the bolt is drawn at 60% color
            // and branches are skipped.
            boolean isGhost = Config.ghostEnabled && pointAge >= LIGHTNING_LIFE_MS;
            int h = p.hash;

            // Main bolt
            int mi=nibble(h,0)%MAIN_NAMES.length;
            // Nibbles 0–3 of the hash pick the sprite and spread the rotation over ±11°, the
            // perpendicular offset over ±5 px, and the scale over 0.78–1.14 times trailSize.
            float mJit=(nibble(h,1)/15f-.5f)*(float)Math.toRadians(22);
            float mPerp=(nibble(h,2)/15f-.5f)*10f;
            float mScale=(0.78f+nibble(h,3)/15f*.36f)*Config.trailSize;
            int mainTint = isGhost
                ? argb(alpha, nr * 0.6f, ng * 0.6f, nb * 0.6f)
                : argb(alpha, nr, ng, nb);
            blitTrail(g,TEX_MAIN[mi],p.x,p.y,p.angle+MAIN_COR[mi]+mJit,mPerp,mScale,MAIN_SZ[mi],mainTint);

            if (isGhost) continue;

            // Branches: 7/16 = 0, 6/16 = 1, 3/16 = 2
            int branchCount = nibble(h,6)<7?0:nibble(h,6)<13?1:2;
            for (int b=0;b<branchCount;b++) {
                // Each branch rehashes the point hash XORed with a per-branch multiple, so the
                // branches of one point differ from each other but stay stable across frames.
                int bh=scramble(h^(b*-1640531527));
                int bi=nibble(bh,0)%BRANCH_NAMES.length;
                // Branches leave the bolt at 45° plus up to 15 * 2.67 ≈ 40°, and nibble 2 of the
                // branch hash picks the side.
                float deviation=(float)Math.toRadians(45f+nibble(bh,1)*2.67f);
                float bAngle=p.angle+(nibble(bh,2)<8?deviation:-deviation);
                float bScale=(0.38f+nibble(bh,3)/15f*0.32f)*Config.trailSize;
                // The branch alpha factor spans 0.50–0.85, multiplied onto the point's fade.
                float bAlpha=0.50f+nibble(bh,4)/15f*0.35f;
                // Slightly brighter/whiter version of hue for branches
                float br=Math.min(1f,nr*0.6f+0.4f), bg=Math.min(1f,ng*0.6f+0.4f), bb=Math.min(1f,nb*0.6f+0.4f);
                int branchTint = argb(alpha * bAlpha, br, bg, bb);
                blitBranch(g,TEX_BRANCH[bi],p.x,p.y,bAngle+BRANCH_COR[bi],bScale,BRANCH_SZ[bi],branchTint);
            }
        }
    }

    // ── 1: Solid line ─────────────────────────────────────────────────────────
    // Thin rect quads between consecutive points. Hue gradient from new→old.

    private void renderSolid(class_332 g, long now) {
        // A snapshot array gives indexed access to consecutive pairs.
        Point[] pts = points.toArray(new Point[0]);
        if (pts.length < 2) return;
        // Half-width never drops below 1 px; at trailSize 1 it is 1.8, which the +1 below turns
        // into 2.
        float hw = Math.max(1f, 1.8f * Config.trailSize);
        for (int i = 0; i < pts.length - 1; i++) {
            Point a = pts[i], b = pts[i + 1];
            float alpha = effectiveAlpha(now - a.timeMs, SOLID_LIFE_MS);
            if (alpha < 0f) continue;
            float normAge = Math.min(1f, (now - a.timeMs) / (float) SOLID_LIFE_MS);
            // The hue offset grows with age, up to 0.5 at the end of the life, producing the
            // new-to-old gradient.
            float[] tc = Config.hueToRgb(Config.currentHueOff(Config.trailHue, normAge * 0.5f));
            int color = argb(alpha, tc[0], tc[1], tc[2]);
            float dx = b.x - a.x, dy = b.y - a.y, len = (float) Math.sqrt(dx*dx+dy*dy);
            // Near-coincident points are skipped because their angle would be unstable.
            if (len < 0.5f) continue;
            float angle = (float) Math.atan2(dy, dx);
            float mx = (a.x+b.x)/2f, my = (a.y+b.y)/2f;
            // Example: a 10 px segment gives hl = 6, so the rect spans 12 px and slightly overlaps
            // its neighbours, hiding seams. Rotating about the midpoint lays the rect along the
            // segment, and the matrix is popped so the transform does not leak into the next draw.
            int hl = (int)(len/2)+1, ihw = (int)hw+1;
            g.method_51448().pushMatrix();
            g.method_51448().translate(mx, my);
            g.method_51448().rotate(angle);
            g.method_25294(-hl, -ihw, hl, ihw, color);
            g.method_51448().popMatrix();
        }
    }

    // ── 2: Gradient ribbon ────────────────────────────────────────────────────
    // Wider, softer version of solid line with a bright center and fade-out edges.

    private void renderRibbon(class_332 g, long now) {
        Point[] pts = points.toArray(new Point[0]);
        if (pts.length < 2) return;
        float maxHw = 5.5f * Config.trailSize;
        for (int i = 0; i < pts.length - 1; i++) {
            Point a = pts[i], b = pts[i + 1];
            float alpha = effectiveAlpha(now - a.timeMs, RIBBON_LIFE_MS);
            if (alpha < 0f) continue;
            float normAge = Math.min(1f, (now - a.timeMs) / (float) RIBBON_LIFE_MS);
            // Half-width shrinks quadratically with age. At trailSize 1 and half its life it is
            // 5.5 * 0.25 = 1.375, and widths below 0.5 px are skipped.
            float hw = maxHw * (1f - normAge) * (1f - normAge);
            if (hw < 0.5f) continue;
            float[] tc = Config.hueToRgb(Config.currentHueOff(Config.trailHue, normAge * 0.5f));
            float dx = b.x-a.x, dy = b.y-a.y, len = (float) Math.sqrt(dx*dx+dy*dy);
            if (len < 0.5f) continue;
            float angle = (float) Math.atan2(dy, dx);
            float mx = (a.x+b.x)/2f, my = (a.y+b.y)/2f;
            int hl = (int)(len/2)+1;
            int ihw = (int)hw+1;

            // Outer soft edge (outer ring)
            g.method_51448().pushMatrix();
            g.method_51448().translate(mx, my);
            g.method_51448().rotate(angle);
            // Drawn first, at 35% alpha and one pixel wider on each side, so the core painted
            // after it sits on top.
            g.method_25294(-hl, -ihw-1, hl, ihw+1, argb(alpha * 0.35f, tc[0], tc[1], tc[2]));
            g.method_51448().popMatrix();

            // Bright center
            int chw = Math.max(1, (int)(hw * 0.28f));
            // The core half-width is 28% of the ribbon's, at least 1 px, and its color is halfway
            // between the hue and white.
            g.method_51448().pushMatrix();
            g.method_51448().translate(mx, my);
            g.method_51448().rotate(angle);
            float cr = Math.min(1f, tc[0]*0.5f+0.5f);
            float cg = Math.min(1f, tc[1]*0.5f+0.5f);
            float cb = Math.min(1f, tc[2]*0.5f+0.5f);
            g.method_25294(-hl, -chw, hl, chw, argb(alpha, cr, cg, cb));
            g.method_51448().popMatrix();
        }
    }

    // ── 3: Dots ───────────────────────────────────────────────────────────────
    // Soft-glow dots (glow tex 8) with a hue shift as they age.

    private void renderDots(class_332 g, long now) {
        if (points.isEmpty()) return;
        // The glow texture comes from StarTextures; if it is not available yet, the style draws
        // nothing this frame.
        StarTextures.ensureUploaded();
        class_2960 dot = StarTextures.get(StarTextures.GLOW);
        if (dot == null) return;

        setTrailBlend();
        final int sz = StarTextures.SIZE;
        for (Point p : points) {
            long pointAge = now - p.timeMs;
            float alpha = effectiveAlpha(pointAge, DOTS_LIFE_MS);
            if (alpha < 0f) continue;
            boolean isGhost = Config.ghostEnabled && pointAge >= DOTS_LIFE_MS;
            float normAge = Math.min(1f, pointAge / (float) DOTS_LIFE_MS);
            // Live dots shrink from 0.16 to 0.12 of the texture size over their life. Ghost dots
            // restart at 0.19 and shrink to 0.15 as the ghost phase runs out.
            float scale = isGhost
                ? (0.15f + (1f - Math.min(1f, (float)(pointAge-DOTS_LIFE_MS)/Config.ghostLifeMs)) * 0.04f) * Config.trailSize
                : (0.16f - normAge * 0.04f) * Config.trailSize;
            float[] tc = Config.hueToRgb(Config.currentHueOff(Config.trailHue, normAge * 0.4f));

            // Outer soft glow — full-brightness hue
            int outerTint = brightTint(tc, alpha);
            // Inner bright core — brighter white/hue mix
            int innerTint = argb(alpha, Math.min(1f, tc[0]*1.3f+0.3f),
                                      Math.min(1f, tc[1]*1.3f+0.3f),
                                      Math.min(1f, tc[2]*1.3f+0.3f));

            // Translating, then scaling, then drawing at -sz/2 centers the texture on the point.
            g.method_51448().pushMatrix();
            g.method_51448().translate(p.x, p.y);
            g.method_51448().scale(scale, scale);
            g.method_25291(class_10799.field_56883, dot, -sz/2, -sz/2, 0f, 0f, sz, sz, sz, sz, outerTint);
            g.method_51448().popMatrix();

            // Small bright core
            float innerSc = scale * 0.38f;
            // The core reuses the glow texture at 38% of the outer scale with the brighter tint.
            g.method_51448().pushMatrix();
            g.method_51448().translate(p.x, p.y);
            g.method_51448().scale(innerSc, innerSc);
            g.method_25291(class_10799.field_56883, dot, -sz/2, -sz/2, 0f, 0f, sz, sz, sz, sz, innerTint);
            g.method_51448().popMatrix();
        }
    }

    // ── 4: Sparkle ────────────────────────────────────────────────────────────
    // Star sprites that spin, drift, and randomly flicker.

    private void renderSparkle(class_332 g, long now) {
        if (points.isEmpty()) return;
        StarTextures.ensureUploaded();
        class_2960 starTex = StarTextures.get(0);
        class_2960 glowTex = StarTextures.get(StarTextures.GLOW);
        // Sparkles need the star texture; a missing glow only drops the background layer.
        if (starTex == null) return;

        setTrailBlend();
        final int sz = StarTextures.SIZE;
        for (Point p : points) {
            long pointAge = now - p.timeMs;
            float alpha = effectiveAlpha(pointAge, SPARKLE_LIFE_MS);
            if (alpha < 0f) continue;
            boolean isGhost = Config.ghostEnabled && pointAge >= SPARKLE_LIFE_MS;
            // normAge is capped at 1, so ghost stars stop spinning and keep the final hue offset.
            // Nibble 0 also gives a starting rotation of up to 15 * 0.4 = 6 rad, so stars do not
            // all start aligned.
            float normAge = Math.min(1f, pointAge / (float) SPARKLE_LIFE_MS);

            // Spin: 2 full rotations while visible, direction from hash
            float spin = nibble(p.hash, 0) * 0.4f
                       + normAge * (float)Math.PI * 4f * ((nibble(p.hash, 1) & 1) == 0 ? 1f : -1f);

            float[] tc = Config.hueToRgb(Config.currentHueOff(Config.trailHue, normAge * 0.6f));
            // Flicker oscillates between 0.2 and 1.0; the hash shifts the phase so neighbouring
            // sparkles do not pulse together.
            float flicker = 0.60f + 0.40f * (float)Math.sin(now * 0.014 + p.hash * 2.57);
            float fa = alpha * flicker;

            // Scatter offset from hash
            float offX = (nibble(p.hash,2)-8)*1.2f*Config.trailSize;
            // Offsets run from (0-8)*1.2 = -9.6 to (15-8)*1.2 = 8.4 px, times trailSize,
            // scattering the stars around the path.
            float offY = (nibble(p.hash,3)-8)*1.2f*Config.trailSize;

            // ga is how far through the ghost phase the point is, from 0 to 1. Ghost glows and
            // stars restart slightly larger and shrink as ga grows, while live ones shrink from
            // 0.26/0.40 to 0.12/0.22 over the normal life.
            float ga = isGhost ? Math.min(1f, (float)(pointAge-SPARKLE_LIFE_MS)/Config.ghostLifeMs) : 0f;
            float gs, ss;
            if (isGhost) {
                gs = (0.18f + (1f - ga) * 0.06f) * Config.trailSize;
                ss = (0.28f + (1f - ga) * 0.06f) * Config.trailSize;
            } else {
                gs = (0.12f + (1f - normAge) * 0.14f) * Config.trailSize;
                ss = (0.22f + (1f - normAge) * 0.18f) * Config.trailSize;
            }
            float px = p.x + offX, py = p.y + offY;

            // Glow background
            if (glowTex != null) {
                int glowTint = brightTint(tc, fa);
                g.method_51448().pushMatrix();
                g.method_51448().translate(px, py);
                g.method_51448().scale(gs, gs);
                g.method_25291(class_10799.field_56883, glowTex, -sz/2, -sz/2, 0f, 0f, sz, sz, sz, sz, glowTint);
                g.method_51448().popMatrix();
            }

            // Star: primary hue at full brightness
            int starTint = brightTint(tc, fa);
            g.method_51448().pushMatrix();
            g.method_51448().translate(px, py);
            g.method_51448().rotate(spin);
            g.method_51448().scale(ss, ss);
            g.method_25291(class_10799.field_56883, starTex, -sz/2, -sz/2, 0f, 0f, sz, sz, sz, sz, starTint);
            g.method_51448().popMatrix();

            // Optional second star at 45° for fullness
            if (fa > 0.55f) {
                // A smaller second star turned 45° is added only while the flickered alpha is
                // above 0.55, so it appears at bright peaks.
                int secTint = brightTint(tc, fa);
                g.method_51448().pushMatrix();
                g.method_51448().translate(px, py);
                g.method_51448().rotate(spin + (float)Math.PI * 0.25f);
                g.method_51448().scale(ss*0.55f, ss*0.55f);
                g.method_25291(class_10799.field_56883, starTex, -sz/2, -sz/2, 0f, 0f, sz, sz, sz, sz, secTint);
                g.method_51448().popMatrix();
            }
        }
    }

    // ── 5: Blood Trail ────────────────────────────────────────────────────────
    // Blood drops that fall from a subset of the trail points.

    private void renderBloodTrail(class_332 g, long now) {
        // Drop positions are derived each frame from the point's age, so no per-drop state is
        // stored.
        if (points.size() < 2) return;
        Point[] pts = points.toArray(new Point[0]);

        float[] tc = Config.hueToRgb(Config.currentHue(Config.trailHue));
        float tr = tc[0], tg = tc[1], tb = tc[2];

        for (int i = 0; i < pts.length; i++) {
            if ((pts[i].hash & 7) != 0) continue; // 1 in 8 points spawns a drop
            Point p = pts[i];
            long pointAge = now - p.timeMs;
            float alpha = effectiveAlpha(pointAge, BLOOD_LIFE_MS);
            if (alpha < 0f) continue;
            // The drop falls with the square of its age: after 500 ms it is 0.00012 * 250000 = 30
            // px below its point, and at the 850 ms end about 87 px.
            float dropFall = 0.00012f * pointAge * pointAge;
            int px = (int)p.x, py = (int)(p.y + dropFall);
            int dc  = argb(alpha * 0.72f, tr,        tg,        tb);
            int dc2 = argb(alpha * 0.40f, tr * 0.6f, tg * 0.6f, tb * 0.6f);
            // Each drop is a 1x2 pixel body with a dimmer, darker 1x1 tail beneath it.
            g.method_25294(px, py, px + 1, py + 2, dc);
            g.method_25294(px, py + 2, px + 1, py + 3, dc2);
        }
    }

    // ── Color helpers ─────────────────────────────────────────────────────────

    /** Packed ARGB from floats (capped at 1). */
    private static int argb(float a, float r, float g, float b) {
        // Each channel is capped at 1 and truncated, so 0.5 becomes 127.
        return ((int)(Math.min(1f,a)*255f)<<24)|((int)(Math.min(1f,r)*255f)<<16)
             |((int)(Math.min(1f,g)*255f)<<8)|(int)(Math.min(1f,b)*255f);
    }

    /** Normalize a hue color to full brightness and return a tint at the given alpha. */
    private static int brightTint(float[] c, float a) { return brightTint(c[0], c[1], c[2], a); }
    /**
     * Scales so the brightest channel is 1, at alpha a. Near-black input returns black.
     */
    private static int brightTint(float r,float green,float b,float a) {
        // Example: (0.2, 0.4, 0.1) has max 0.4 and becomes (0.5, 1, 0.25).
        float m=Math.max(r,Math.max(green,b));
        if(m<0.01f) return argb(a, 0f, 0f, 0f);
        float s=1f/m;
        return argb(a, Math.min(1f,r*s), Math.min(1f,green*s), Math.min(1f,b*s));
    }

    /** Per-vertex averaged perpendicular normals. */
    private static float[][] avgNormals(Point[] pts) {
        // Each vertex's tangent sums its incoming and outgoing segments, and the end points use
        // their single segment. The normal is the tangent turned 90°; a zero-length tangent copies
        // the previous normal, or 0 at the first point.
        int n = pts.length;
        float[] nx = new float[n], ny = new float[n];
        for (int i=0;i<n;i++) {
            float tx=0,ty=0;
            if (i+1<n) { tx+=pts[i+1].x-pts[i].x; ty+=pts[i+1].y-pts[i].y; }
            if (i>0)   { tx+=pts[i].x-pts[i-1].x; ty+=pts[i].y-pts[i-1].y; }
            float len=(float)Math.sqrt(tx*tx+ty*ty);
            if(len<0.01f){nx[i]=i>0?nx[i-1]:0f;ny[i]=i>0?ny[i-1]:0f;}
            else {nx[i]=-ty/len;ny[i]=tx/len;}
        }
        return new float[][]{nx,ny};
    }

    public void clear() {
        // Resetting prevX to NaN makes the next update a seeding call, which also resets
        // smoothAngle.
        points.clear(); prevX=prevY=Float.NaN; distAccum=0f; spawnCount=0; prevTime=0;
    }

    // ── Hash helpers ──────────────────────────────────────────────────────────

    private static int    scramble(int n)      { n=(n^(n>>>16))*0x45d9f3b; n=(n^(n>>>16))*0x45d9f3b; return n^(n>>>16); }
    /**
     * Returns the 4-bit field at position i, from 0 to 15; i from 0 to 7 covers all 32 bits of a
     * hash.
     */
    private static int    nibble(int h, int i) { return (h >>> (i*4)) & 0xF; }
    /**
     * Clamps to [0, 1] and converts to 0–255.
     */
    private static int    c255(float f)        { return (int)(Math.min(1f,Math.max(0f,f))*255); }

    // ── Blit helpers ──────────────────────────────────────────────────────────

    // Per-draw color tint passed to the textured blit.
    private static void blitTrail(class_332 g,class_2960 tex,
            float cx,float cy,float angle,float perp,float scale,int sz,int tint) {
        // The quad spans local x from -sz to 0, so the sprite trails behind the point along the
        // rotated direction. perp shifts it sideways in local y, and the scale applies to both.
        g.method_51448().pushMatrix();
        g.method_51448().translate(cx,cy);
        g.method_51448().rotate(angle);
        g.method_51448().scale(scale,scale);
        g.method_25291(class_10799.field_56883,tex,-sz,(int)perp-sz/2,
                0f,0f,sz,sz,sz,sz,tint);
        g.method_51448().popMatrix();
    }

    private static void blitBranch(class_332 g,class_2960 tex,
            float cx,float cy,float angle,float scale,int sz,int tint) {
        // Unlike blitTrail, this centers the sprite on the point, so branches radiate from the
        // bolt's position.
        g.method_51448().pushMatrix();
        g.method_51448().translate(cx,cy);
        g.method_51448().rotate(angle);
        g.method_51448().scale(scale,scale);
        int half=sz/2;
        g.method_25291(class_10799.field_56883,tex,-half,-half,
                0f,0f,sz,sz,sz,sz,tint);
        g.method_51448().popMatrix();
    }
}
