/*
 * Runs a particle effect that follows a given point. update spawns particles on a timer, turns
 * them into bursts of sparks when fireworks mode is on, and trims expired entries from both
 * deques. render draws whatever is live at the time it is given. A position is never stored per
 * frame: each draw recomputes it from the spawn point, the velocity, a range and an ease-out of
 * age, so update and render must share one clock. In fireworks mode particles stay undrawn and
 * only their sparks show; otherwise particles are drawn by ptype and no new sparks are made.
 */
package com.velviro.cursorvisuals;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public class ParticleFX {

    static ParticleFX INSTANCE;

    static void warmUp() {
    }

    /**
     * Spawn period in ms at a scatterFreq of 1; update divides it by the frequency, so a frequency
     * of 2 gives 45 ms.
     */
    private static final long BASE_INTERVAL = 90;
    /**
     * Particles per spawn tick in fireworks mode and for scatter types without their own batch
     * rule.
     */
    private static final int BATCH = 2;
    /**
     * scatterType codes that get their own lifetime, batch size, explosion and drawing; these two
     * and types 1, 2, 3, 4 and 6 appear in the switches below, and type 0 turns the effect off.
     */
    private static final int SNOW = 8;
    private static final int BLOOD = 9;

    /**
     * Cap on live particles; once a spawn pushes the count past it, update drops the oldest.
     */
    private static final int MAX = 350;
    /**
     * One emitted particle. cx and cy are the spawn point, and vx and vy are a random direction
     * times a speed factor. ptype copies scatterType at spawn. explodeAt is the age fraction at
     * which fireworks mode bursts it, and exploded keeps that from happening twice.
     */
    private static final class Particle {
        float cx, cy;
        float vx, vy;
        long bornMs;
        long lifeMs;
        int variant;
        byte ptype;
        boolean exploded;
        float explodeAt;
    }

    /**
     * One firework fragment. A hue below zero means white, range turns velocity into travel
     * distance in pixels, and kind picks the drawing branch in render.
     */
    private static final class Spark {
        float x, y;
        float vx, vy;
        long bornMs;
        int lifeMs;
        float hue;
        int kind;
        float range;
    }

    /**
     * Head-trim age for sparks. It is above the longest spark life made here (2200 ms from
     * dotShower), so a spark is only trimmed after it has stopped drawing.
     */
    private static final long MAX_SPARK_LIFE = 2400;
    /**
     * Every spark loop checks this before each add, so a full pool cuts a burst short instead of
     * evicting older sparks.
     */
    private static final int MAX_SPARKS = 600;

    private final Deque<Particle> particles = new ArrayDeque<>();
    private final Deque<Spark> sparks = new ArrayDeque<>();
    /**
     * Starting at 0 lets the first update spawn at once whenever now is at least one interval.
     */
    private long lastSpawnMs = 0;

    /**
     * Call once per frame with the emitter point and a millisecond clock that does not go
     * backwards. Both deques are appended in time order, which the head-only trimming at the end
     * depends on.
     */
    public void update(float cx, float cy, long now) {
        int type = Config.scatterType;
        // Turning the effect off drops everything, so nothing lingers when it is turned back on.
        if (type == 0) { particles.clear(); sparks.clear(); return; }

        // Lifetime scales with scatterRange: for a range of 80, non-snow particles live 1000 ms.
        // Snow gets a longer floor, so a range of 40 gives 900, which is raised to 1500.
        long lifeMs = Config.fireworksEnabled
                ? 1400L
                : (type == SNOW ? Math.max(1500L, (long) (Config.scatterRange / 80f * 1800))
                : Math.max(400L, (long) (Config.scatterRange / 80f * 1000)));
        // scatterFreq is floored at 0.1 and the result at 10 ms. A frequency of 20 gives 4.5,
        // truncated to 4 and raised to 10; a frequency of 0 gives 900.
        long interval = Math.max(10, (long) (BASE_INTERVAL / Math.max(0.1f, Config.scatterFreq)));
        // Fireworks spawn at most about three times a second, because each spawn later turns into
        // a burst of sparks.
        if (Config.fireworksEnabled) interval = Math.max(interval, 350);
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        if (now - lastSpawnMs >= interval) {
            lastSpawnMs = now;
            // Type 1 emits 1 to 3 particles per tick, snow emits 1, and every other case emits
            // BATCH.
            int batch = Config.fireworksEnabled ? BATCH : (type == 1 ? rng.nextInt(3) + 1 : (type == SNOW ? 1 : BATCH));
            for (int i = 0; i < batch; i++) {
                Particle p = new Particle();
                p.bornMs = now;
                p.lifeMs = lifeMs;
                p.ptype = (byte) type;
                // Outside fireworks mode, type 6 spawns anywhere in a 60 px square around the
                // point, ±30 on each axis.
                boolean wideSpread = !Config.fireworksEnabled && p.ptype == 6;
                if (wideSpread) {
                    float scatter = 60f;
                    p.cx = cx + (rng.nextFloat() - 0.5f) * scatter;
                    p.cy = cy + (rng.nextFloat() - 0.5f) * scatter;
                } else {
                    // Other particles start within ±2 px of the point.
                    p.cx = cx + (rng.nextFloat() - 0.5f) * 4;
                    p.cy = cy + (rng.nextFloat() - 0.5f) * 4;
                }
                p.variant = rng.nextInt(8);
                // A burst happens between 50% and 85% of the particle's life.
                p.explodeAt = 0.5f + rng.nextFloat() * 0.35f;
                float angle = rng.nextFloat() * 6.2831855f;
                // The direction is a unit vector scaled by 0.6 to 1.4 times scatterSpeed, which is
                // floored at 0.1. The distance travelled at full age is this vector times
                // scatterRange.
                float speedMul = (0.6f + rng.nextFloat() * 0.8f) * Math.max(0.1f, Config.scatterSpeed);
                p.vx = (float) Math.cos(angle) * speedMul;
                p.vy = (float) Math.sin(angle) * speedMul;
                particles.addLast(p);
                // Removing from the head drops the oldest particle, because particles are appended
                // in spawn order.
                if (particles.size() > MAX) particles.removeFirst();
            }
        }

        // Fireworks mode: each particle that has passed its explodeAt age bursts once at the point
        // its path has reached.
        if (Config.fireworksEnabled) {
            for (Particle p : particles) {
                if (p.exploded) continue;
                long elapsed = now - p.bornMs;
                // A particle stamped after now is skipped until the clock catches up.
                if (elapsed < 0) continue;
                float age = (float) elapsed / p.lifeMs;
                if (age < p.explodeAt) continue;
                p.exploded = true;
                // Same ease-out curve render uses, so the burst sits where the particle would be
                // drawn. For explodeAt 0.6, t2 = 1 − 0.16 = 0.84, so vx 1 with range 80 puts the
                // burst 67.2 px out.
                float t2 = 1f - (1f - p.explodeAt) * (1f - p.explodeAt);
                float ex = p.cx + p.vx * Config.scatterRange * t2;
                float ey = p.cy + p.vy * Config.scatterRange * t2;
                explode(p.ptype, ex, ey, rng, now);
            }
        }

        // Keeps particles 100 ms past the current lifetime. Because it uses today's lifeMs,
        // changing the range changes which old particles survive.
        long cutoff = now - lifeMs - 100;
        while (!particles.isEmpty() && particles.peekFirst().bornMs < cutoff) particles.removeFirst();
        // Sparks are trimmed only by this fixed age, not by their own lifeMs; render skips those
        // already past their life.
        long sparkCut = now - MAX_SPARK_LIFE;
        while (!sparks.isEmpty() && sparks.peekFirst().bornMs < sparkCut) sparks.removeFirst();
    }

    /**
     * Adds a white flash plus a burst that depends on ptype at (ex, ey). A ptype with no case
     * below gets only the flash. fireworkBursts multiplies every spark count and is floored at 1.
     */
    private void explode(int ptype, float ex, float ey, ThreadLocalRandom rng, long now) {
        int bursts = Math.max(1, Config.fireworkBursts);
        // Type 6 gets 5 flash sparks, type 2 gets 2, and every other type gets 1.
        int flashCount = ptype == 6 ? 5 : (ptype == 2 ? 2 : 1);
        // Flash sparks have hue −1 (white), kind −1, a tiny random velocity of up to ±0.2, a 5 px
        // range and a 200 ms life.
        for (int k = 0; k < flashCount && sparks.size() < MAX_SPARKS; k++) {
            sparks.addLast(makeSpark(ex, ey,
                    (rng.nextFloat() - 0.5f) * 0.4f, (rng.nextFloat() - 0.5f) * 0.4f,
                    -1f, -1, 5f, 200, now));
        }
        // One random palette hue is shared by the whole burst, except in case 3, which picks a hue
        // per spark.
        float burstHue = Config.fireworkHues[rng.nextInt(Config.fireworkHues.length)];
        switch (ptype) {
            case 4: {
                // Ring burst: 16 to 25 sparks per burst count, drawn as star kinds 0 or 1.
                int n = (16 + rng.nextInt(10)) * bursts;
                for (int k = 0; k < n && sparks.size() < MAX_SPARKS; k++) {
                    // Angles are evenly spaced around the circle with ±0.2 rad jitter; for n = 20
                    // the spacing is 18°.
                    float sa = (float) (k * Math.PI * 2 / n) + (rng.nextFloat() - 0.5f) * 0.4f;
                    float sv = 0.8f + rng.nextFloat() * 1.6f;
                    sparks.addLast(makeSpark(ex, ey,
                            (float) Math.cos(sa) * sv, (float) Math.sin(sa) * sv,
                            burstHue, rng.nextInt(2), 90f, 1400, now));
                }
                break;
            }
            case 1: {
                // Same ring layout as case 4, with slower speeds and a 1600 ms life.
                int n = (16 + rng.nextInt(10)) * bursts;
                for (int k = 0; k < n && sparks.size() < MAX_SPARKS; k++) {
                    float sa = (float) (k * Math.PI * 2 / n) + (rng.nextFloat() - 0.5f) * 0.4f;
                    float sv = 0.5f + rng.nextFloat() * 1.3f;
                    sparks.addLast(makeSpark(ex, ey,
                            (float) Math.cos(sa) * sv, (float) Math.sin(sa) * sv,
                            burstHue, rng.nextInt(2), 90f, 1600, now));
                }
                break;
            }
            case 3: {
                // Fewer heart sparks (kind 2) at random angles, each with its own palette hue.
                int n = (6 + rng.nextInt(6)) * bursts;
                for (int k = 0; k < n && sparks.size() < MAX_SPARKS; k++) {
                    float sa = rng.nextFloat() * 6.2831855f;
                    float sv = 0.4f + rng.nextFloat() * 1.0f;
                    float hh = Config.fireworkHues[rng.nextInt(Config.fireworkHues.length)];
                    sparks.addLast(makeSpark(ex, ey,
                            (float) Math.cos(sa) * sv, (float) Math.sin(sa) * sv, hh, 2, 60f, 900, now));
                }
                break;
            }
            case 6: {
                // Kind 4 sparks are drawn only as glow in render's first pass.
                int n = (12 + rng.nextInt(8)) * bursts;
                for (int k = 0; k < n && sparks.size() < MAX_SPARKS; k++) {
                    float sa = rng.nextFloat() * 6.2831855f;
                    float sv = 0.4f + rng.nextFloat() * 1.2f;
                    sparks.addLast(makeSpark(ex, ey,
                            (float) Math.cos(sa) * sv, (float) Math.sin(sa) * sv,
                            burstHue, 4, 85f, 1800, now));
                }
                // A 15% chance of an extra shower of glow dots; case 2 has the same chance.
                if (rng.nextFloat() < 0.15f) dotShower(ex, ey, burstHue, bursts, 320f, 2000, rng, now);
                break;
            }
            case 2: {
                // Random-angle burst of glow-dot sparks (kind 3) with a 1900 ms life.
                int n = (16 + rng.nextInt(10)) * bursts;
                for (int k = 0; k < n && sparks.size() < MAX_SPARKS; k++) {
                    float sa = rng.nextFloat() * 6.2831855f;
                    float sv = 0.5f + rng.nextFloat() * 1.4f;
                    sparks.addLast(makeSpark(ex, ey,
                            (float) Math.cos(sa) * sv, (float) Math.sin(sa) * sv,
                            burstHue, 3, 90f, 1900, now));
                }
                if (rng.nextFloat() < 0.15f) dotShower(ex, ey, burstHue, bursts, 350f, 2200, rng, now);
                break;
            }
            case SNOW: {
                // Ring of snowflake sparks (kind 9), each with a life of 1000 to 1499 ms.
                int n = (18 + rng.nextInt(10)) * bursts;
                for (int k = 0; k < n && sparks.size() < MAX_SPARKS; k++) {
                    float sa = (float) (k * Math.PI * 2 / n) + (rng.nextFloat() - 0.5f) * 0.4f;
                    float sv = 0.4f + rng.nextFloat() * 1.0f;
                    sparks.addLast(makeSpark(ex, ey,
                            (float) Math.cos(sa) * sv, (float) Math.sin(sa) * sv,
                            burstHue, 9, 80f, 1000 + rng.nextInt(500), now));
                }
                break;
            }
            case BLOOD: {
                // Blood sparks pass hue 0, but render colours kind 10 from the current scatter hue
                // instead.
                int n = (14 + rng.nextInt(8)) * bursts;
                for (int k = 0; k < n && sparks.size() < MAX_SPARKS; k++) {
                    float sa = rng.nextFloat() * 6.2831855f;
                    float sv = 0.3f + rng.nextFloat() * 1.0f;
                    sparks.addLast(makeSpark(ex, ey,
                            (float) Math.cos(sa) * sv, (float) Math.sin(sa) * sv,
                            0f, 10, 70f, 1200, now));
                }
                break;
            }
        }
    }

    /**
     * Fast scatter of 28 to 39 glow dots per burst count, sharing one hue and using the range and
     * life the caller passes.
     */
    private void dotShower(float ex, float ey, float hue, int bursts, float range, int lifeMs, ThreadLocalRandom rng, long now) {
        int n = (28 + rng.nextInt(12)) * bursts;
        for (int k = 0; k < n && sparks.size() < MAX_SPARKS; k++) {
            float sa = rng.nextFloat() * 6.2831855f;
            float sv = 0.8f + rng.nextFloat() * 1.6f;
            sparks.addLast(makeSpark(ex, ey,
                    (float) Math.cos(sa) * sv, (float) Math.sin(sa) * sv,
                    hue, 3, range, lifeMs, now));
        }
    }

    /**
     * Sets up a spark at the burst point. Travel comes later from velocity times range and the
     * ease-out of age.
     */
    private static Spark makeSpark(float x, float y, float vx, float vy, float hue, int kind, float range, int lifeMs, long now) {
        Spark sp = new Spark();
        sp.x = x; sp.y = y; sp.vx = vx; sp.vy = vy;
        sp.hue = hue; sp.kind = kind; sp.range = range;
        sp.lifeMs = lifeMs; sp.bornMs = now;
        return sp;
    }
    /**
     * Draws the live particles and sparks for the time now. It reads the same Config values as
     * update, so a mode switch between the two calls changes what is drawn.
     */
    public void render(class_332 g, long now) {
        if (Config.scatterType == 0) return;
        if (particles.isEmpty() && sparks.isEmpty()) return;
        // Textures are uploaded before any lookup. Each get result is still checked for null, and
        // missing textures fall back or are skipped.
        StarTextures.ensureUploaded();

        float op = Math.min(1.0f, Math.max(0.0f, Config.scatterOpacity));

        // The outer pushMatrix pairs with the popMatrix in finally, so the stack stays balanced
        // even if a draw throws. Each inner draw pushes and pops its own matrix.
        try {
            g.method_51448().pushMatrix();
            for (Particle p : particles) {
                long elapsed = now - p.bornMs;
                if (elapsed < 0 || elapsed > p.lifeMs) continue;
                // In fireworks mode particles are only burst carriers, so they are not drawn.
                if (Config.fireworksEnabled) continue;

                float age = (float) elapsed / p.lifeMs;
                // Ease-out of age: at age 0.5, t is 0.75, so three quarters of the travel is done
                // halfway through the life.
                float t = 1f - (1f - age) * (1f - age);
                float x = p.cx + p.vx * Config.scatterRange * t;
                float y = p.cy + p.vy * Config.scatterRange * t;
                float[] sc = particleColor(p);
                // Fades in over the first eighth of the life, then fades out linearly. At age 0.5
                // this gives 1 × 0.5 × 0.92 = 0.46 times the opacity.
                float alpha = Math.min(1f, age * 8f) * (1f - age) * 0.92f * op;
                // A quadratic fade with no fade-in, used for hearts and blood drops.
                float heartAlpha = (1f - age) * (1f - age) * 0.95f * op;

                switch (p.ptype) {
                    case 1 -> drawStar(g, x, y, sc, alpha, p.variant, age);

                    case 2 -> drawDot(g, x, y, sc, alpha);

                    case 3 -> drawHeart(g, x, y, heartAlpha, sc);

                    case 4 -> drawStreak(g, x, y, sc, alpha, p.vx, p.vy, age);

                    case 6 -> drawFireflies(g, x, y, alpha, age, sc);

                    case SNOW -> drawSnow(g, x, y, sc, alpha, p.variant, age);

                    case BLOOD -> {
                        // Blood drops also fall with elapsed time squared: 25 px after 500 ms and
                        // 100 px after 1000 ms.
                        float dropAge = now - p.bornMs;
                        float fall = 0.0001f * dropAge * dropAge;
                        drawBloodDrop(g, x, y + fall, heartAlpha, Config.hueToRgb(Config.currentHue(Config.scatterHue)));
                    }
                }
            }

            // Sparke (fyrverkeri)
            if (!sparks.isEmpty()) {
                // First pass: soft glow for flash and kind-4 sparks. The second pass has no branch
                // for those kinds, so this is their only drawing.
                class_2960 glowTex = StarTextures.get(StarTextures.GLOW);

                if (glowTex != null) {
                    for (Spark sp : sparks) {
                        if (sp.kind != -1 && sp.kind != 4) continue;
                        long e = now - sp.bornMs;
                        // A spark's glow is held back for its first 16 ms.
                        if (e < 16 || e > sp.lifeMs) continue;
                        float age = (float) e / sp.lifeMs;
                        float t = 1f - (1f - age) * (1f - age);
                        float x = sp.x + sp.vx * sp.range * t;
                        float y = sp.y + sp.vy * sp.range * t;
                        // A negative hue marks a flash spark, which is drawn white.
                        float[] rgb = sp.hue < 0f ? new float[]{1f, 1f, 1f} : Config.hueToRgb(sp.hue);
                        float alpha, scale;
                        if (sp.kind == -1) {
                            alpha = (1f - age) * (1f - age) * 0.9f * op;
                            // Flash glow shrinks from 0.30 to 0.04 over its 200 ms life.
                            scale = Math.max(0f, 0.30f - age * 0.26f);
                        } else {
                            alpha = (1f - age) * (1f - age) * 0.88f * op;
                            scale = 0.05f + (1f - age) * 0.04f;
                        }
                        blitTex(g, glowTex, x, y, scale, rgb[0], rgb[1], rgb[2], alpha);
                    }
                }
                // Second pass: the shaped sparks, with the same fade and ease-out as particles.
                for (Spark sp : sparks) {
                    long e = now - sp.bornMs;
                    if (e < 0 || e > sp.lifeMs) continue;
                    float age = (float) e / sp.lifeMs;
                    float alpha = Math.min(1f, age * 8f) * (1f - age) * 0.92f * op;
                    float t = 1f - (1f - age) * (1f - age);
                    float x = sp.x + sp.vx * sp.range * t;
                    float y = sp.y + sp.vy * sp.range * t;
                    float[] rgb = sp.hue < 0f ? new float[]{1f, 1f, 1f} : Config.hueToRgb(sp.hue);

                    // Kinds 0 and 1 reuse drawStar, with the kind acting as the star variant.
                    if (sp.kind == 0 || sp.kind == 1) {
                        drawStar(g, x, y, rgb, alpha, sp.kind, age);
                    } else if (sp.kind == 2) {
                        class_2960 heartTex = StarTextures.get(StarTextures.HEART);
                        if (heartTex != null) {
                            float ha = (1f - age) * (1f - age) * 0.92f * op;
                            // Heart scale runs from 0.20 down to 0.12 and is multiplied by
                            // scatterSize, clamped to 0.1–4.
                            float scale = (0.12f + (1f - age) * 0.08f) * Math.max(0.1f, Math.min(4.0f, Config.scatterSize));
                            int sz = StarTextures.SIZE;
                            int tint = brightTint(rgb, ha);
                            g.method_51448().pushMatrix();
                            g.method_51448().translate(x, y);
                            g.method_51448().scale(scale, scale);
                            g.method_25291(class_10799.field_56883, heartTex, -sz / 2, -sz / 2, 0f, 0f, sz, sz, sz, sz, tint);
                            g.method_51448().popMatrix();
                        }
                    } else if (sp.kind == 3) {
                        class_2960 gd = StarTextures.get(StarTextures.GLOW);
                        if (gd != null) {
                            float scale = 0.05f * Math.max(0.1f, Math.min(4.0f, Config.scatterSize));
                            int sz = StarTextures.SIZE;
                            int tint = brightTint(rgb, alpha);
                            g.method_51448().pushMatrix();
                            g.method_51448().translate(x, y);
                            g.method_51448().scale(scale, scale);
                            g.method_25291(class_10799.field_56883, gd, -sz / 2, -sz / 2, 0f, 0f, sz, sz, sz, sz, tint);
                            g.method_51448().popMatrix();
                        }
                    } else if (sp.kind == 9) {
                        class_2960 snowTex = StarTextures.get(StarTextures.SNOWFLAKE);
                        if (snowTex != null) {
                            // The spin starts from the spawn point, so sparks from one burst still
                            // differ, and turns 0.8π over the life.
                            float spin = sp.x * 0.1f + sp.y * 0.07f + age * (float) Math.PI * 0.8f;
                            float scale = (0.05f + (1f - age) * 0.13f) * Math.max(0.1f, Math.min(4.0f, Config.scatterSize));
                            int sz = StarTextures.SIZE;
                            int tint = argb(Math.min(1f, alpha), rgb[0], rgb[1], rgb[2]);
                            g.method_51448().pushMatrix();
                            g.method_51448().translate(x, y);
                            g.method_51448().rotate(spin);
                            g.method_51448().scale(scale, scale);
                            g.method_25291(class_10799.field_56883, snowTex, -sz / 2, -sz / 2, 0f, 0f, sz, sz, sz, sz, tint);
                            g.method_51448().popMatrix();
                        }
                    } else if (sp.kind == 10) {
                        // Blood sparks use the current scatter hue, with a darker, fainter third
                        // box below the drop.
                        float ba = Math.min(1f, (1f - age) * (1f - age));
                        float[] scatterRgb = Config.hueToRgb(Config.currentHue(Config.scatterHue));
                        int bdc = argb(ba * op, scatterRgb[0], scatterRgb[1], scatterRgb[2]);
                        int bdc2 = argb(ba * 0.45f * op, scatterRgb[0] * 0.55f, scatterRgb[1] * 0.55f, scatterRgb[2] * 0.55f);
                        int bix = (int) x, biy = (int) y;
                        g.method_25294(bix - 1, biy - 2, bix + 1, biy, bdc);
                        g.method_25294(bix - 1, biy, bix + 1, biy + 1, bdc);
                        g.method_25294(bix, biy + 1, bix + 1, biy + 2, bdc2);
                    }
                }
            }

        } finally {
            // Balances the pushMatrix at the top of the try block.
            g.method_51448().popMatrix();
        }
    }

    // Hue offset by spawn time when RGB cycling is on
    private static float[] particleColor(Particle p) {
        // With RGB cycling on, the hue is offset by spawn time within a 3 s cycle, from 0 up to
        // nearly 0.4. bornMs % 3000 = 1500 gives 0.2, so particles from one moment share a colour
        // and later ones shift.
        float offset = Config.rgbEnabled ? (p.bornMs % 3000) * 0.00033333333f * 0.4f : 0f;
        return Config.hueToRgb(Config.currentHueOff(Config.scatterHue, offset));
    }

    // Star rendering
    private static final int[] STAR_IDX = {0, 1, 5};

    /**
     * Draws a glow disc and then a rotated star texture, both centred on (x, y). If both textures
     * are missing it draws nothing. v picks the texture through STAR_IDX, so 7 % 3 = 1 selects
     * index 1.
     */
    private static void drawStar(class_332 g, float x, float y, float[] rgb, float alpha, int v, float age) {
        class_2960 star = StarTextures.get(STAR_IDX[v % STAR_IDX.length]);
        class_2960 glow = StarTextures.get(StarTextures.GLOW);
        if (star == null && glow == null) return;

        float scatterSize = Math.max(0.5f, Math.min(4.0f, Config.scatterSize));
        // Twinkle stays between 0.8 and 1.0; the v term puts variants out of phase.
        float twinkle = 0.80f + 0.20f * (float) Math.sin(age * Math.PI * 3.5 + v * 1.3f);
        // The start angle is v × π/4, and the spin rate rises with the low two bits of v.
        float rot = v * 0.7854f + age * (float) Math.PI * (0.5f + (v & 3) * 0.18f);
        // Size peaks at mid-life. At scatterSize 1 and age 0.5 the base is 0.08 + 0.16 = 0.24, and
        // at the ends 0.08 is raised to 0.12.
        float base = Math.max(0.12f, (0.08f + 0.64f * age * (1f - age)) * scatterSize);
        int sz = StarTextures.SIZE;

        if (glow != null) {
            int tint = brightTint(rgb, alpha);
            g.method_51448().pushMatrix();
            g.method_51448().translate(x, y);
            g.method_51448().scale(base * 2.4f * twinkle, base * 2.4f * twinkle);
            g.method_25291(class_10799.field_56883, glow, -sz / 2, -sz / 2, 0f, 0f, sz, sz, sz, sz, tint);
            g.method_51448().popMatrix();
        }
        if (star != null) {
            int tint = brightTint(rgb, alpha);
            g.method_51448().pushMatrix();
            g.method_51448().translate(x, y);
            g.method_51448().rotate(rot);
            g.method_51448().scale(base * 1.6f * twinkle, base * 1.6f * twinkle);
            g.method_25291(class_10799.field_56883, star, -sz / 2, -sz / 2, 0f, 0f, sz, sz, sz, sz, tint);
            g.method_51448().popMatrix();
        }
    }

    /**
     * Draws a glow under a rotating snowflake. The size shrinks with age and varies by variant.
     */
    private static void drawSnow(class_332 g, float x, float y, float[] rgb, float alpha, int v, float age) {
        class_2960 snowTex = StarTextures.get(StarTextures.SNOWFLAKE);
        class_2960 glowTex = StarTextures.get(StarTextures.GLOW);
        if (snowTex == null && glowTex == null) return;
        // The low two bits of v give size factors of 0.65, 0.90, 1.15 or 1.40.
        float sizeVar = 0.65f + (v & 3) * 0.25f;
        // At scatterSize 1, v & 3 = 0 and age 0 the scale is 0.31 × 0.65 ≈ 0.20. At the end of
        // life it is 0.0585, raised to the 0.09 floor.
        float scale = Math.max(0.09f, (0.09f + 0.22f * (1f - age)) * sizeVar * Math.max(0.5f, Math.min(4.0f, Config.scatterSize)));
        float spin = v * 0.5235988f + age * (float) Math.PI * (0.12f + (v & 3) * 0.07f);
        int sz = StarTextures.SIZE;
        if (glowTex != null) {
            int tint = brightTint(rgb, alpha);
            g.method_51448().pushMatrix();
            g.method_51448().translate(x, y);
            g.method_51448().scale(scale * 0.75f, scale * 0.75f);
            g.method_25291(class_10799.field_56883, glowTex, -sz / 2, -sz / 2, 0f, 0f, sz, sz, sz, sz, tint);
            g.method_51448().popMatrix();
        }
        if (snowTex != null) {
            int tint = brightTint(rgb, alpha);
            g.method_51448().pushMatrix();
            g.method_51448().translate(x, y);
            g.method_51448().rotate(spin);
            g.method_51448().scale(scale, scale);
            g.method_25291(class_10799.field_56883, snowTex, -sz / 2, -sz / 2, 0f, 0f, sz, sz, sz, sz, tint);
            g.method_51448().popMatrix();
        }
    }
    /**
     * Glow dot scaled by scatterSize. Without the glow texture it falls back to a method_25294
     * call spanning 2 units from (x, y).
     */
    private static void drawDot(class_332 g, float x, float y, float[] rgb, float alpha) {
        class_2960 glowTex = StarTextures.get(StarTextures.GLOW);
        if (glowTex == null) {
            int ix = (int) x, iy = (int) y;
            g.method_25294(ix, iy, ix + 2, iy + 2, argb(alpha, rgb[0], rgb[1], rgb[2]));
            return;
        }
        float scale = Math.max(0.07f, 0.18f * Math.max(0.5f, Math.min(4.0f, Config.scatterSize)));
        int sz = StarTextures.SIZE;
        int tint = brightTint(rgb, alpha);
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(scale, scale);
        g.method_25291(class_10799.field_56883, glowTex, -sz / 2, -sz / 2, 0f, 0f, sz, sz, sz, sz, tint);
        g.method_51448().popMatrix();
    }

    // Heart rendering
    private static void drawHeart(class_332 g, float x, float y, float alpha, float[] rgb) {
        // Main colour at full alpha, plus a dimmer, 70%-alpha shade for the lower tip rows.
        int c = argb(alpha, rgb[0], rgb[1], rgb[2]);
        int c2 = argb(alpha * 0.7f, rgb[0] * 0.8f, rgb[1] * 0.6f, rgb[2] * 0.75f);
        int ix = (int) x, iy = (int) y;
        // Pixel step for the heart shape: the size is clamped to 0.5–4 and rounded with a floor of
        // 1, so 2.6 gives 3 and the heart is six steps wide.
        int k = Math.max(1, Math.round(Math.max(0.5f, Math.min(4.0f, Config.scatterSize))));

        g.method_25294(ix - 2*k, iy - k,       ix - k,     iy,           c);
        g.method_25294(ix + k,   iy - k,       ix + 2*k,   iy,           c);

        g.method_25294(ix - 3*k, iy,           ix + 3*k,   iy + k,       c);
        g.method_25294(ix - 2*k, iy + k,       ix + 2*k,   iy + 2*k,     c);
        g.method_25294(ix - k,   iy + 2*k,     ix + k,     iy + 3*k,     c2);
        g.method_25294(ix,       iy + 3*k,     ix + k,     iy + 4*k,     c2);
    }

    /**
     * Fixed small heart pattern of five method_25294 calls around (x, y) in a single colour,
     * without size scaling.
     */
    private static void drawHeartSpark(class_332 g, float x, float y, int c) {
        int ix = (int) x, iy = (int) y;
        g.method_25294(ix - 1, iy - 2, ix, iy - 1, c);
        g.method_25294(ix + 1, iy - 2, ix + 2, iy - 1, c);
        g.method_25294(ix - 2, iy - 1, ix + 3, iy, c);
        g.method_25294(ix - 1, iy, ix + 2, iy + 1, c);
        g.method_25294(ix, iy + 1, ix + 1, iy + 2, c);
    }

    // Lava particle rendering
    private static void drawLava(class_332 g, float x, float y, float alpha, int v, float age, float[] rgb) {
        // The colour dims by up to 35% with age, and pulse breathes between 0.82 and 1.0. With the
        // glow texture it draws a tinted halo plus a smaller, warmer core; without it, glowFill
        // stacks boxes.
        float dim = 1f - age * 0.35f;
        float pulse = 0.82f + 0.18f * (float) Math.sin(age * (float) Math.PI * 3.5f + v * 0.9f);
        float scatterSize = Math.max(0.1f, Math.min(4.0f, Config.scatterSize));
        class_2960 dot = StarTextures.get(StarTextures.GLOW);
        if (dot != null) {
            blitTex(g, dot, x, y, 0.22f * scatterSize * pulse, rgb[0] * dim, rgb[1] * dim, rgb[2] * dim, alpha * 0.85f);
            blitTex(g, dot, x, y, 0.07f * scatterSize, Math.min(1f, rgb[0] + 0.35f), Math.min(1f, rgb[1] + 0.15f), rgb[2] * dim, alpha);
        } else {
            glowFill(g, x, y, rgb[0] * dim, rgb[1] * dim, rgb[2] * dim, alpha);
        }
    }
    // Streak rendering
    private static void drawStreak(class_332 g, float x, float y, float[] rgb, float alpha, float vx, float vy, float age) {
        // A line of two boxes, a faint aura and a brighter core, rotated to point along the
        // particle's velocity.
        float scatterSize = Math.max(0.5f, Math.min(4.0f, Config.scatterSize));
        float mag = (float) Math.sqrt(vx * vx + vy * vy);
        float angle = (mag > 0.001f) ? (float) Math.atan2(vy, vx) : 0f;
        // Length shrinks with age and has a floor of 3. At scatterSize 1 it is 11 at birth
        // (half-length 5) and round(6.6) = 7 at the end.
        float len = Math.max(3, Math.round((6.0f + 5.0f * scatterSize) * (1f - age * 0.4f)));
        int hl = (int) (len / 2f);
        float r = rgb[0], gv = rgb[1], b = rgb[2];

        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().rotate(angle);
        // Yttre aura
        g.method_25294(-hl - 1, -1, hl + 2, 2, argb(alpha * 0.22f, r, gv, b));
        // Kärna
        g.method_25294(-hl,     0,  hl + 1, 1,  argb(alpha,        r, gv, b));
        g.method_51448().popMatrix();
    }

    // Heart glow rendering
    private static void drawHeartGlow(class_332 g, float x, float y, float alpha, float[] rgb) {
        // Single glow blit at 70% alpha; it draws nothing if the glow texture is missing.
        class_2960 dot = StarTextures.get(StarTextures.GLOW);
        if (dot == null) return;
        blitTex(g, dot, x, y, 0.20f * Math.max(0.1f, Math.min(4.0f, Config.scatterSize)), rgb[0], rgb[1], rgb[2], alpha * 0.7f);
    }
    /**
     * Two glow blits: an outer halo and a smaller core whose channels are raised by ×1.2 + 0.2 and
     * capped, so 0.5 becomes 0.8. Without the texture it falls back to a small box.
     */
    private static void drawFireflies(class_332 g, float x, float y, float alpha, float age, float[] rgb) {
        // |sin| has period π, so the brightness peaks 14 times over a life and swings between 0.55
        // and 1.0.
        float flicker = 0.55f + 0.45f * (float) Math.abs(Math.sin(age * (float) Math.PI * 14f));
        float a = alpha * flicker;
        float scatterSize = Math.max(0.1f, Math.min(4.0f, Config.scatterSize));
        class_2960 glowTex = StarTextures.get(StarTextures.GLOW);
        if (glowTex == null) {
            int ix = (int) x, iy = (int) y;
            g.method_25294(ix, iy, ix + 2, iy + 2, argb(a, rgb[0], rgb[1], rgb[2]));
            return;
        }
        int sz = StarTextures.SIZE;
        int tint = brightTint(rgb, a);
        // Ytter yta
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(Math.max(0.06f, 0.35f * scatterSize), Math.max(0.06f, 0.35f * scatterSize));
        g.method_25291(class_10799.field_56883, glowTex, -sz / 2, -sz / 2, 0f, 0f, sz, sz, sz, sz, tint);
        g.method_51448().popMatrix();
        // Inre kärna
        int innerTint = argb(a, Math.min(1f, rgb[0] * 1.2f + 0.2f), Math.min(1f, rgb[1] * 1.2f + 0.2f), Math.min(1f, rgb[2] * 1.2f + 0.2f));
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(Math.max(0.03f, 0.13f * scatterSize), Math.max(0.03f, 0.13f * scatterSize));
        g.method_25291(class_10799.field_56883, glowTex, -sz / 2, -sz / 2, 0f, 0f, sz, sz, sz, sz, innerTint);
        g.method_51448().popMatrix();
    }

    // Fallbackar
    private static void glowFill(class_332 g, float x, float y, float r, float gv, float b, float alpha) {
        // Five concentric boxes, 9, 7, 5, 3 and 1 units wide, whose alpha rises from 10% at the
        // edge to full at the centre.
        int ix = (int) x, iy = (int) y;
        g.method_25294(ix - 4, iy - 4, ix + 5, iy + 5, argb(alpha * 0.10f, r, gv, b));
        g.method_25294(ix - 3, iy - 3, ix + 4, iy + 4, argb(alpha * 0.22f, r, gv, b));
        g.method_25294(ix - 2, iy - 2, ix + 3, iy + 3, argb(alpha * 0.48f, r, gv, b));
        g.method_25294(ix - 1, iy - 1, ix + 2, iy + 2, argb(alpha * 0.78f, r, gv, b));
        g.method_25294(ix,     iy,     ix + 1, iy + 1, argb(alpha,         r, gv, b));
    }

    /**
     * The 32×32 texture is centred on (x, y) before scaling. The alpha argument sets the tint's
     * alpha.
     */
    private static void blitTex(class_332 g, class_2960 tex, float x, float y, float scale, float r, float gv, float b, float alpha) {
        // Tints through brightTint, so the colour's brightness is normalised and only the hue and
        // alpha passed in carry through.
        int sz = StarTextures.SIZE;
        int tint = brightTint(r, gv, b, alpha);
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(scale, scale);
        g.method_25291(class_10799.field_56883, tex, -sz / 2, -sz / 2, 0f, 0f, sz, sz, sz, sz, tint);
        g.method_51448().popMatrix();
    }

    private static void drawBloodDrop(class_332 g, float x, float y, float alpha, float[] rgb) {
        // Pixel step for the drop: scatterSize 1 gives (int) 2.5 = 2, and any size below 0.4 gives
        // the floor of 1.
        int sc = Math.max(1, (int) (Config.scatterSize * 2.5f));
        int bc  = argb(alpha,           rgb[0],         rgb[1],         rgb[2]);
        int bc2 = argb(alpha * 0.5f,    rgb[0]*0.55f,   rgb[1]*0.08f,   rgb[2]*0.08f);
        int ix = (int) x, iy = (int) y;
        g.method_25294(ix - sc,   iy - 2*sc, ix + sc,   iy - sc,   bc);
        g.method_25294(ix - 2*sc, iy - sc,   ix + 2*sc, iy + sc,   bc);
        g.method_25294(ix - sc,   iy + sc,   ix + sc,   iy + 2*sc, bc);
        g.method_25294(ix,        iy + 2*sc, ix + sc,   iy + 3*sc, bc2);
    }
    // a r g b
    private static int argb(float a, float r, float gv, float b) {
        // Each channel is capped at 1, scaled to 0–255 and truncated, with alpha in the top byte.
        // For example, (0.5, 1, 0, 0) gives 127 << 24 | 255 << 16.
        return ((int)(Math.min(1f,a)*255)<<24) | ((int)(Math.min(1f,r)*255)<<16) |
               ((int)(Math.min(1f,gv)*255)<<8)  | ((int)(Math.min(1f,b)*255));
    }

    // Förstärkt tint
    private static int brightTint(float[] rgb, float alpha) {
        // Normalises the colour so its strongest channel becomes 1, at the given alpha. For
        // example, (0.5, 0.25, 0) becomes (1, 0.5, 0).
        float m = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        // Near-black returns black instead of dividing by a tiny maximum.
        if (m < 0.01f) return argb(alpha, 0f, 0f, 0f);
        // Math.min after scaling caps any channel that float rounding pushes just over 1.
        float s = 1f / m;
        return argb(alpha, Math.min(1f, rgb[0] * s), Math.min(1f, rgb[1] * s), Math.min(1f, rgb[2] * s));
    }

    /**
     * Same normalisation as the array overload, for callers that hold loose channels.
     */
    private static int brightTint(float r, float gv, float b, float alpha) {
        float m = Math.max(r, Math.max(gv, b));
        if (m < 0.01f) return argb(alpha, 0f, 0f, 0f);
        float s = 1f / m;
        return argb(alpha, Math.min(1f, r * s), Math.min(1f, gv * s), Math.min(1f, b * s));
    }

    /**
     * Drops all particles and sparks at once. lastSpawnMs is kept, so spawning resumes on the
     * existing interval.
     */
    public void clear() { particles.clear(); sparks.clear(); }
}
