/*
 * Draws a pulsing glow that eases toward the cursor. warmUp builds a white 64×64 alpha image on a
 * background thread, the first render after that hands it on as a texture, and each render moves a
 * stored position toward the cursor and stamps the texture three times. Until warmUp finishes,
 * render tracks the cursor but draws nothing.
 */
package com.velviro.cursorvisuals;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

// Soft radial glow that trails the cursor. Tint follows Config.auraHue.
public class CursorAura {

    private static final int TEX = 64;
    private static class_1011 glowRaw = null;   // RGBA, gen off-thread, GL-upload on main thread
    private static class_2960 glowTex = null;
    /**
     * volatile, so a render thread that sees loaded set also sees the glowRaw written just before
     * it.
     */
    private static volatile boolean loaded = false;
    private static boolean uploaded = false;

    /** Pre-generate the glow off-tick so first use doesn't hitch. Safe to call any thread. */
    static void warmUp() {
        Thread t = new Thread(() -> {
            class_1011 img = new class_1011(class_1011.class_1012.field_4997, TEX, TEX, false);
            float c = TEX / 2f;
            float maxR = TEX / 2f - 1f;
            for (int py = 0; py < TEX; py++)
                for (int px = 0; px < TEX; px++) {
                    float dx = (px - c) + 0.5f, dy = (py - c) + 0.5f;
                    float d = (float) Math.sqrt(dx * dx + dy * dy) / maxR;
                    float falloff = Math.max(0f, 1f - d);
                    falloff *= falloff;
                    // Example: at the centre pixel d is about 0.023, falloff about 0.955 and alpha
                    // about 210; where d is 1 or more alpha is 0, so the corners are transparent.
                    int a = (int) (falloff * 220f);
                    img.method_61941(px, py, (a << 24) | 0xFFFFFF);
                }
            glowRaw = img;
            loaded = true;
        }, "aura-glow-gen");
        t.setDaemon(true);
        t.start();
    }

    /** Upload the prepared image on the main/render thread (GL context). */
    private static void uploadIfNeeded() {
        if (!loaded || uploaded) return;
        class_1043 dt = new class_1043(() -> "cv_aura_glow", glowRaw);
        glowTex = Rl.of("cursorvisuals", "aura_glow");
        class_310.method_1551().method_1531().method_4616(glowTex, dt);
        glowRaw = null;
        uploaded = true;
    }

    private float auraX = -1f, auraY = -1f;
    private long lastMs = 0;

    public void render(class_332 g, float cx, float cy, long now) {
        if (!Config.auraEnabled) { auraX = -1f; return; }
        uploadIfNeeded();

        // A negative x means no position yet, so the first frame, or the first after clear, snaps
        // to the cursor instead of sliding in.
        if (auraX < 0f) { auraX = cx; auraY = cy; }
        // Capped at 0.08 s, which also covers the first call while lastMs is still 0.
        float dt = Math.min(0.08f, (now - lastMs) / 1000f);
        float springK = 18.0f - 16.5f * Math.max(0f, Math.min(1f, Config.auraDelay));
        // At 60 fps (dt 0.016), auraDelay 0 gives springK 18 and k about 0.25, while auraDelay 1
        // gives springK 1.5 and k about 0.024.
        float k = 1f - (float) Math.exp(-dt * springK);
        auraX += (cx - auraX) * k;
        auraY += (cy - auraY) * k;
        lastMs = now;

        float[] rgb = Config.hueToRgb(Config.currentHue(Config.auraHue));

        if (uploaded && glowTex != null) {
            float sz = Math.max(0.1f, Config.auraSize);
            float opa = Math.max(0f, Math.min(1f, Config.auraOpacity));
            float op = 0.85f + (float) Math.sin(now * 0.0025) * 0.15f;
            // Drawn from largest and faintest to smallest and strongest; the outer radius pulses
            // between 0.7 and 1.0 of 17 times auraSize.
            drawGlow(g, auraX, auraY, 17f * op * sz, rgb, 0.18f * opa);
            float mp = 0.85f + (float) Math.sin(now * 0.0030 + 1.2) * 0.15f;
            drawGlow(g, auraX, auraY, 11f * mp * sz, rgb, 0.30f * opa);
            float ip = 0.9f + (float) Math.sin(now * 0.0050 + 2.4) * 0.10f;
            drawGlow(g, auraX, auraY, 7f * ip * sz, rgb, 0.50f * opa); // inner
        }
    }

    // Drop the lagging position so it snaps to the cursor on the next frame.
    public void clear() { auraX = -1f; auraY = -1f; }

    private void drawGlow(class_332 g, float cx, float cy, float r, float[] rgb, float alpha) {
        int tint = brightTint(rgb, alpha);
        g.method_51448().pushMatrix();
        g.method_51448().translate(cx - r, cy - r);
        // Maps the 64-pixel texture onto a square of side 2r, so r of 17 gives a scale of 34/64.
        g.method_51448().scale(r * 2f / TEX, r * 2f / TEX);
        g.method_25291(class_10799.field_56883, glowTex, 0, 0, 0f, 0f, TEX, TEX, TEX, TEX, tint);
        g.method_51448().popMatrix();
    }

    private static int argb(float alpha, float red, float green, float blue) {
        return (((int) (Math.min(1, alpha) * 255)) << 24)
             | (((int) (Math.min(1, red) * 255)) << 16)
             | (((int) (Math.min(1, green) * 255)) << 8)
             | ((int) (Math.min(1, blue) * 255));
    }

    // Hue rgb normalized to max-channel 1.0.
    private static int brightTint(float[] rgb, float alpha) {
        // Worked example: (0.5, 0.25, 0) becomes (1, 0.5, 0). Channels below 0.01 give black.
        float m = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        if (m < 0.01f) return argb(alpha, 0f, 0f, 0f);
        float s = 1f / m;
        return argb(alpha, Math.min(1f, rgb[0] * s), Math.min(1f, rgb[1] * s), Math.min(1f, rgb[2] * s));
    }
}
