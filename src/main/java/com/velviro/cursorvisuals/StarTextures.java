package com.velviro.cursorvisuals;

import java.awt.image.BufferedImage;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Generates the particle textures on the CPU and registers them as dynamic textures.
 *
 * Layout & strategy:
 *   Async  → variants 0–7, heart (9) and snowflake (10), generated on a daemon thread
 *   Lazy   → 32×32 radial glow (slot 8), generated and uploaded in ensureUploaded()
 *
 * Every slot is uploaded at most once, so its id never changes.
 * STAR[0] is uploaded on the first ensureUploaded() call, generated synchronously if needed.
 * The remaining slots are uploaded together once the async generation has finished.
 */
public class StarTextures {
    public static final int SIZE     = 32;
    /** Number of star shape variants  (indices 0 – VARIANTS-1). */
    public static final int VARIANTS = 8;
    /** Soft radial-glow dot slot. */
    public static final int GLOW     = 8;
    /** Heart shape slot. */
    public static final int HEART      = 9;
    /** Snowflake shape slot. */
    public static final int SNOWFLAKE  = 10;

    // TEX — nullable texture ids; every slot except 0 and GLOW is uploaded after the async gen.
    private static final class_2960[] TEX = new class_2960[11];

    // RAW — CPU BufferedImages staged by the async thread; null once uploaded.
    private static final BufferedImage[] RAW = new BufferedImage[11];

    // Set to true by the async thread after all image gen finishes (even on error).
    private static volatile boolean genDone = false;
    // True once ensureUploaded() has uploaded the GLOW slot.
    private static boolean glowReady = false;
    // True once every async-generated variant has been uploaded.
    private static boolean uploaded = false;


    // PHASE 1 : pure CPU work on a background daemon thread
    static void warmUp() {
        // The generation thread only fills RAW; nothing is uploaded here, since every upload is
        // done by whichever thread calls ensureUploaded().
        Thread t = new Thread(() -> {
            try {
                // Variant 0: 4-arm, sharpness 7, arm-width 0.65 : soft 4-point star
                RAW[0] = genStarTexture(SIZE, 4, 7f,   0.65f);
                // Variant 1: 5-arm, sharpness 4, arm-width 0.48 : classic 5-point star
                RAW[1] = genStarTexture(SIZE, 5, 4f,   0.48f);
                // Variant 2: 6-arm, sharpness 3.5, arm-width 0.42 : decorative starburst
                RAW[2] = genStarTexture(SIZE, 6, 3.5f, 0.42f);
                // Variant 3: 8-arm, sharpness 3.0, arm-width 0.38 : eight-point radiant burst
                RAW[3] = genStarTexture(SIZE, 8, 3.0f, 0.38f);
                // Variant 4: anamorphic lens-flare (horizontal spike + vertical hint)
                RAW[4] = genFlare(SIZE);
                // Variant 5: 4-arm, sharpness 4, arm-width 0.5 : bold cross
                RAW[5] = genStarTexture(SIZE, 4, 4f, 0.50f);
                // Variant 6: 6-arm, sharpness 5.5, arm-width 0.35 : thin 6-point star
                RAW[6] = genStarTexture(SIZE, 6, 5.5f, 0.35f);
                // Variant 7: 3-arm, sharpness 3.5, arm-width 0.45 : three-pointed star  (120° symmetry)
                RAW[7] = genStarTexture(SIZE, 3, 3.5f, 0.45f);

                // Variant 9: heart shape
                RAW[HEART] = genHeart(SIZE);
                // Variant 10: 6-arm snowflake shape
                RAW[SNOWFLAKE] = genSnowflake(SIZE);                
            } catch (Exception e) {
                System.err.println("[CursorVisuals] StarTextures gen failed: " + e);
            }
            // This is set after the try, so a failed generation still lets ensureUploaded()
            // finish. Slots the thread never reached stay null.
            genDone = true;
        }, "cv-star-gen");
        // Daemon, so an unfinished generation never keeps the JVM alive at exit.
        t.setDaemon(true);
        t.start();
    }


    // PHASE 2 : uploads each slot exactly once, keeping texture ids stable.
    //   glowReady  → GLOW slot 8   (generated synchronously on first call)
    //   STAR[0]    → uploaded immediately as soon as ensureUploaded() is first called
    //   uploaded   → async slots 1–7, 9, 10 when genDone==true (each slot: RAW!=null)
    static void ensureUploaded() {
        // SYNC: glow dot : trivial (quadratic falloff, 1K px) : upload once
        if (!glowReady) {
            // The glow is never staged in RAW; it is generated and uploaded right here on the
            // first call.
            TEX[GLOW] = upload("cv_star8", genGlowDot(SIZE));
            glowReady = true;
        }

        // Upload STAR[0] on the first call —
        // we must not wait for all 8 variants to finish just to show star0.
        // Fallback to sync generation if the async RAW[0] isn't ready yet.
        if (TEX[0] == null) {
            // The fallback uses the same parameters as variant 0 in warmUp(), so the sync and
            // async results look the same. RAW[0] is read only after genDone, whose volatile write
            // publishes the finished image.
            BufferedImage r0 = genDone && RAW[0] != null ? RAW[0]
                    : genStarTexture(SIZE, 4, 7f, 0.65f);
            // Cleared so the staged image is not uploaded a second time.
            RAW[0] = null;
            TEX[0] = upload("cv_star0", r0);
        }

        // ASYNC: upload each variant once the generation thread is done.
        // Once a slot is filled RAW[i] = null, so this is idempotent : safe to call every frame.
        if (!uploaded && genDone) {
            // Starts at 1 because slot 0 is handled above. The loop stops at VARIANTS (8), so GLOW
            // is never touched here.
            for (int i = 1; i < VARIANTS; i++) {
                if (RAW[i] != null) {
                    TEX[i] = upload("cv_star" + i, RAW[i]);
                    RAW[i] = null;
                }
            }
            // Upload particle shapes (heart + snowflake).
            if (RAW[HEART]     != null) { TEX[HEART]     = upload("cv_star_heart",     RAW[HEART]);     RAW[HEART]     = null; }
            if (RAW[SNOWFLAKE] != null) { TEX[SNOWFLAKE] = upload("cv_snowflake",       RAW[SNOWFLAKE]); RAW[SNOWFLAKE] = null; }
            // This is set even when some RAW slots were never filled. Those TEX slots stay null
            // for good, so get() callers must handle null.
            uploaded = true;
        }
    }


    // PUBLIC QUERIES
    /** Returns the texture id for the given slot, or null if not yet uploaded. */
    static class_2960 get(int v) { return (v >= 0 && v < TEX.length) ? TEX[v] : null; }
    /** All async variants are uploaded. */
    static boolean isReady() { return uploaded; }

    // DYNAMIC-TEXTURE UPLOAD  (CPU BufferedImage → native image → texture manager)
    private static class_2960 upload(String id, BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        class_1011 ni = new class_1011(w, h, false);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            // getRGB returns packed 0xAARRGGBB regardless of the image's storage.
            int px = img.getRGB(x, y);
            // Repack ARGB as ABGR: swap the R and B channels.
            int a = (px >> 24) & 0xFF, r = (px >> 16) & 0xFF, g = (px >> 8) & 0xFF, b = px & 0xFF;
            // Example: half-alpha red 0x80FF0000 is written as 0x800000FF.
            ni.method_61941(x, y, r | (g << 8) | (b << 16) | (a << 24));
        }
        // The dynamic texture keeps a reference to `ni` while it is registered.
        class_1043 tex = new class_1043(() -> "cv_star", ni);
        class_2960 rl = class_2960.method_60654(id);
        class_310.method_1551().method_1531().method_4616(rl, tex);
        return rl;
    }

    // IMAGE GENERATORS  (pure Java, safe to call from any thread)
    /**
     * Analytic N-arm star PNG.
     *
     * @param size         pixel side (square)
     * @param n            number of star arms
     * @param sharpness    pow exponent for arm shaping (higher = thinner arms)
     * @param armWidth     Gaussian half-width of the arms (larger = wider arms)
     */
    private static BufferedImage genStarTexture(
            int size, int n, float sharpness, float armWidth) {
        BufferedImage img =
                new BufferedImage(size, size,
                        BufferedImage.TYPE_INT_ARGB);
        // The centre sits between pixels: for size 32, cx is 15.5 and R is 16. So r2 is 1 at the
        // middle of each edge and about 1.88 at a corner.
        float cx = (size - 1) / 2f, R = size / 2f;
        // The core falls to 1/e at r2 = 0.017, i.e. r ≈ 0.13·R ≈ 2 px for size 32.
        float cW2 = 0.017f;          // Gaussian half-width of the bright centre-core
        // For armWidth 0.65, aW2 is 0.4225, so the arms fade to 1/e at about 0.65·R ≈ 10 px.
        float aW2 = armWidth * armWidth;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x - cx, dy = y - cx;
                float r2    = (dx * dx + dy * dy) / (R * R);
                float theta = (float) Math.atan2(dy, dx);
                // cos(n*theta)^sharpness : zero-floor arm profile
                float cosA  = (float) Math.pow(Math.max(0, Math.cos(n * theta)), sharpness);
                float core = (float) Math.exp(-r2 / cW2);          // sharp white centre
                float arms = cosA * (float) Math.exp(-r2 / aW2);   // N-arm silhouette
                // The arms get 1.1× gain; the sum is capped at 1 so the alpha byte never exceeds
                // 255.
                float v = Math.min(1f, core * 0.9f + arms * 1.1f); // composite brightness
                // All terms are non-negative, so alpha stays in 0..255. RGB is always white; the
                // shape lives only in alpha.
                img.setRGB(x, y, ((int) (v * 255) << 24) | 0xFFFFFF);
            }
        }
        return img;
    }

    /**
     * Heart PNG.
     */
    private static BufferedImage genHeart(int size) {
        BufferedImage img =
                new BufferedImage(size, size,
                        BufferedImage.TYPE_INT_ARGB);
        float cx = (size - 1) / 2f;
        // For size 32 this is about 10.9 px per unit of the implicit curve.
        float scale = size * 0.34f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // implicit heart: (x²+y²-1)³ - x²y³ ≤ 0  (nx,ny scaled around the centre)
                // ny is negated so that "up" is positive (y increases downward in the image)
                float nx = (x - cx) / scale
                ,   ny = -(y - cx) / scale + 0.1f;
                float r2 = nx * nx + ny * ny;
                float d  = r2 - 1f;
                // This is ≤ 0 inside the heart outline and positive outside.
                float inside = d * d * d - nx * nx * ny * ny * ny;
                // Outside, alpha decays with the curve value. That gives a soft edge instead of a
                // hard cutoff.
                float v = inside <= 0f ? 1f : (float) Math.exp(-inside * 5f);
                img.setRGB(x, y, ((int) (Math.min(1f, v) * 255) << 24) | 0xFFFFFF);
            }
        }
        return img;
    }

    /**
     * Anamorphic lens-flare PNG : wide horizontal spike + short vertical hint.
     */
    private static BufferedImage genFlare(int size) {
        BufferedImage img =
                new BufferedImage(size, size,
                        BufferedImage.TYPE_INT_ARGB);
        float cx = (size - 1) / 2f;
        // Use slightly tighter bounds than the full texture so the edges fade to zero.
        float Rh = size / 2f - 0.5f;   // horizontal reach (wide)
        float Rv = Rh * 0.42f;         // vertical reach   (short : anamorphic ratio)
        // Each spike falls to 1/e at 1.8 px off its axis.
        float aw = 1.8f;               // Gaussian arm half-width
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x - cx, dy = y - cx;
                // horizontal arm : narrow in y, wide in x
                float h = (float) Math.exp(-(dx * dx) / (Rh * Rh * 0.45f) - (dy * dy) / (aw * aw));
                // vertical arm : narrow in x, short in y (anamorphic flare)
                float v = (float) Math.exp(-(dy * dy) / (Rv * Rv * 0.45f) - (dx * dx) / (aw * aw));
                // At the centre both arms are 1, so (1+1)·1.1 clamps to full alpha.
                float t = Math.min(1f, (h + v) * 1.1f);
                img.setRGB(x, y, ((int) (t * 255) << 24) | 0xFFFFFF);
            }
        }
        return img;
    }

    /**
     * Soft radial-gradient glow dot PNG.
     */
    private static BufferedImage genGlowDot(int size) {
        BufferedImage img =
                new BufferedImage(size, size,
                        BufferedImage.TYPE_INT_ARGB);
        float cx = (size - 1) / 2f, R = size / 2f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x - cx, dy = y - cx;
                float r = (float) Math.sqrt(dx * dx + dy * dy);
                // Beyond radius R, t is 0, so the corners are fully transparent.
                float t = Math.max(0f, 1f - r / R);
                // Example: at r = 8 of R = 16, t = 0.5, a = 0.25 and alpha = 63.
                float a = t * t; // quadratic falloff
                img.setRGB(x, y, ((int) (a * 255) << 24) | 0xFFFFFF);
            }
        }
        return img;
    }

    /**
     * Snowflake PNG — radially-symmetric 6-armed crystal.
     *
     * Layers:
     *   1. Main arms   : cos(6θ) zero-floored, thin Gaussian tube : the 6 spokes.
     *   2. Branches    : -cos(6θ) zero-floored * Gaussian ring-masks at two radii
     *                    → small lobes between the main arms.
     *   3. Frond spikes: cos(12θ) zero-floored * steep radial fade
     *                    → tiny inter-arm flickers that make it look spiky/crystalline.
     *   4. Core        : bright white centre blob.
     */
    private static BufferedImage genSnowflake(int size) {
        BufferedImage img =
                new BufferedImage(size, size,
                        BufferedImage.TYPE_INT_ARGB);
        float cx = (size - 1) / 2f, R = size / 2f;
        for (int py = 0; py < size; py++) for (int px = 0; px < size; px++) {
            float dx = px - cx, dy = py - cx;
            // r is normalised so 1 is the middle of an edge.
            float r  = (float) Math.sqrt(dx * dx + dy * dy) / R;
            float th = (float) Math.atan2(dy, dx);

            // 6 main arms
            float mainArm = (float) Math.pow(Math.max(0, Math.cos(6 * th)), 10);
            // The spokes fade to 1/e at r ≈ 0.47, about 7.5 px for size 32.
            float mainV   = mainArm * (float) Math.exp(-(r * r) / 0.22f);

            // Branches: lobes between the main arms at two radii
            float branchArm  = (float) Math.pow(Math.max(0, -Math.cos(6 * th)), 7);
            // Two rings, centred at r = 0.38 and r = 0.63 (about 6 px and 10 px for size 32).
            float rMask = (float)(Math.exp(-Math.pow(r - 0.38f, 2) / 0.012f)
                                + Math.exp(-Math.pow(r - 0.63f, 2) / 0.010f));
            float branchV    = branchArm * rMask * 0.55f;

            // Inter-arm spikes
            float sparkle = (float) Math.pow(Math.max(0, Math.cos(12 * th)), 6);
            float sparkleV = sparkle * (float) Math.exp(-(r * r) / 0.06f) * 0.45f;

            // Bright core
            float core = (float) Math.exp(-(r * r) / 0.012f) * 1.4f;

            // The layers can sum above 1; clamping keeps alpha within one byte.
            float v = Math.min(1f, core + mainV + branchV + sparkleV);
            img.setRGB(px, py, ((int)(v * 255) << 24) | 0xFFFFFF);
        }
        return img;
    }
}
