package com.velviro.cursorvisuals;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_10799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Cursor travelling-spark FX.
 *
 * Sparks travel outward from the cursor; crits spawn either a particle burst
 * or an expanding ring effect.
 */
public class CursorFX {

    // ── Configuration ─────────────────────────────────────────────────────────

    private static final long  LIFE_MS   = 380L;   // spark lifetime
    private static final long  INTERVAL  = 16L;    // ~60 sparks/s
    private static final int   MAX       = 200;

    // Spark speed in logical pixels per millisecond so it scales with real dt.
    private static final float SPARK_VEL = 0.10f;
    private static final float BASE_RANGE = 26f;   // reference range used to calibrate SPARK_VEL

    // Crit particle lifetime
    private static final long  CRIT_MS   = 950L;

    // Ring crit effect duration
    private static final long  RING_MS   = 720L;

    private static final int[] STAR_IDX  = { 0, 1, 5 };

    // ── Static callbacks ──────────────────────────────────────────────────────

    static CursorFX INSTANCE;

    /** Set to true by triggerCrit(); consumed by the next update() tick. */
    private volatile boolean critPending = false;

    public static void triggerHit()   {}

    /**
     * When no instance exists the trigger is ignored.
     */
    public static void triggerCrit() {
        // Defer the actual effect to update() where lastCx/lastCy are current.
        // Sets a flag; update() will call spawnCritEffect() once it knows the position.
        if (INSTANCE != null) INSTANCE.critPending = true;
    }

    public static void triggerClick(float x, float y, int btn) {
        // Click effects are driven by crit detection, not mouse events
    }

    /** Called from update() when critPending is consumed — position is already known. */
    private void spawnCritEffect(long now) {
        int s = Config.critStyle;
        // This list of particle styles must match the check in render(); any style outside it is
        // treated as a ring.
        if (s == 0 || s == 5 || s == 6 || s == 7) {
            // Instant styles: burst of particles radiating from cursor
            spawnCritParticles(now);
        } else {
            // Ring style: add to ring pool
            ringPool.addLast(new CritRing(lastCx, lastCy, now));
            while (ringPool.size() > 8) ringPool.removeFirst();
        }
    }

    /** Spawn crit burst particles in all directions from (lastCx, lastCy). */
    private void spawnCritParticles(long now) {
        // This spawns 28 to 37 particles, with angles spaced evenly by n plus up to 0.3 rad of
        // jitter.
        int n = 28 + ThreadLocalRandom.current().nextInt(10);
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        for (int i = 0; i < n; i++) {
            // Radial: evenly distributed angle + small random jitter
            float angle = (float)(i * Math.PI * 2.0 / n) + rng.nextFloat() * 0.3f;
            Particle p = new Particle();
            p.cx = lastCx; p.cy = lastCy;
            p.vx = (float) Math.cos(angle);
            p.vy = (float) Math.sin(angle);
            p.vel     = 0.0f + rng.nextFloat(); // 0–1, shifts the particle's phase start
            p.scale   = 0.18f + rng.nextFloat() * 0.14f;
            p.bornMs  = now;
            p.variant = rng.nextInt(8);
            p.crit    = true;
            pool.addLast(p);
            if (pool.size() > MAX) pool.removeFirst();
        }
    }

    /** A stationary ring effect anchored where the crit happened.
     *  Pool caps at 8 entries — oldest discarded when full. */
    private static final class CritRing {
        final float x, y;
        final long  bornMs;
        CritRing(float x, float y, long bornMs) { this.x=x; this.y=y; this.bornMs=bornMs; }
    }
    private final Deque<CritRing> ringPool = new ArrayDeque<>();

    /** Draw a glowing ring of dots at radius 'radius' centered at (cx,cy). */
    private void drawRingGlow(class_332 g, class_2960 dot, int sz,
                               float cx, float cy, float radius, float alpha,
                               float[] rgb, float dotSc) {
        // Rings under 12 px radius or nearly transparent are skipped entirely.
        if (radius < 12f || alpha < 0.01f) return;
        // The dot count follows the circumference, clamped to 24–64. For example, radius 20 gives
        // 36 dots, and radius 40 gives 72, capped at 64.
        int segs = Math.min(64, Math.max(24, (int)(radius * 1.8f)));
        int tint = brightTint(rgb, alpha);
        for (int i = 0; i < segs; i++) {
            double ang = i * Math.PI * 2.0 / segs;
            float px = cx + (float)Math.cos(ang) * radius;
            float py = cy + (float)Math.sin(ang) * radius;
            g.method_51448().pushMatrix();
            g.method_51448().translate(px, py);
            g.method_51448().scale(dotSc, dotSc);
            g.method_25291(class_10799.field_56883, dot, -sz/2, -sz/2, 0,0, sz,sz, sz,sz, tint);
            g.method_51448().popMatrix();
        }
    }

    private void renderCritRings(class_332 g, long now, float[] rgb) {
        // Evict expired rings
        ringPool.removeIf(ring -> now - ring.bornMs > 800);
        if (ringPool.isEmpty()) return;
        StarTextures.ensureUploaded();
        class_2960 dot = StarTextures.get(StarTextures.GLOW);
        if (dot == null) return;
        int sz = StarTextures.SIZE;
        float ringRange = Math.max(0.3f, Math.min(3.0f, Config.critRingRange));
        float csz  = Math.max(0.3f, Math.min(3.0f, Config.critSize));

        for (CritRing r : ringPool) {
            long lifeMs = (Config.critStyle == 3) ? 480L
                        : (Config.critStyle == 4) ? 760L : RING_MS;
            float t = (float)(now - r.bornMs) / lifeMs;
            // t is negative only if now precedes bornMs; such rings are skipped, not drawn.
            if (t < 0f || t >= 1f) continue;

            if (Config.critStyle == 1) {
                // ── Glass Ring ───────────────────────────────────────────
                // Outer thin ring: 16→68 ring-range px, brisk ease-out fade
                float outerR = (16f + t * 52f) * ringRange;
                float outerA = (float)(Math.pow(1f - t, 1.4) * 1.0f);
                drawRingGlow(g, dot, sz, r.x, r.y, outerR, outerA, rgb, 0.22f * csz);
                // Inner ring: 12→50 ring-range px, starts at 18 % t
                float t2 = Math.max(0f, t - 0.18f) / (1f - 0.18f);
                if (t2 > 0f) {
                    float innerR = (12f + t2 * 38f) * ringRange;
                    float innerA = (float)(Math.pow(1f - t2, 1.8) * 0.75f);
                    drawRingGlow(g, dot, sz, r.x, r.y, innerR, innerA, rgb, 0.17f * csz);
                }

            } else if (Config.critStyle == 2) {
                // ── Shockwave ────────────────────────────────────────────
                // 3 concentric rings, each delayed by 22% in t
                for (int i = 0; i < 3; i++) {
                    float delay = i * 0.22f;
                    if (t < delay) continue;
                    // Each ring's time is stretched so that every ring finishes at t = 1. For
                    // example, ring 2 (delay 0.44) at t = 0.72 has ti = 0.5.
                    float ti    = Math.min(1f, (t - delay) / (1f - delay));
                    // Start and end radii shrink slightly per ring; both scale with critRingRange.
                    float startR = 14f - i * 1f;
                    float endR   = 58f - i * 6f;
                    float rad    = (startR + ti * (endR - startR)) * ringRange;
                    float a      = (float)(Math.pow(1f - ti, 1.6) * (0.90f - i * 0.15f));
                    drawRingGlow(g, dot, sz, r.x, r.y, rad, a, rgb, (i == 0 ? 0.22f : 0.17f) * csz);
                }

            } else if (Config.critStyle == 3) {
                // ── Lightning ────────────────────────────────────────────
                // Rapid 5-bolt burst: long thin rectangles radiate outward then fade.
                // Rotation taken from the low bits of r.bornMs so each ring gets a stable angle.
                float rot0    = ((r.bornMs & 63L) / 64f) * (float)(Math.PI * 0.4);
                float boltA   = (float)(Math.pow(1f - t, 1.5) * 1.0f);
                float boltLen = (14f + t * 60f) * ringRange;  // extends 14→74 ring-range px
                // Centre flash: small ring over the first 45% of life
                if (t < 0.45f) {
                    float ft = t / 0.45f;
                    drawRingGlow(g, dot, sz, r.x, r.y,
                        (8f + ft * 18f) * ringRange,
                        (float)(Math.pow(1f - ft, 1.8) * 1.0f), rgb, 0.28f * csz);
                }
                // 5 bolts evenly spaced at 72°; alternating fork angle makes them look jagged
                if (boltA > 0.01f && boltLen > 4f) {
                    int boltTint = brightTint(rgb);
                    int forkTint = brightTint(rgb, 0.65f);
                    for (int b = 0; b < 5; b++) {
                        float ang   = rot0 + b * (float)(Math.PI * 2.0 / 5);
                        float cosA  = (float)Math.cos(ang), sinA = (float)Math.sin(ang);
                        // Primary bolt: centred at midpoint along the ray
                        float midDist = boltLen * 0.5f;
                        g.method_51448().pushMatrix();
                        g.method_51448().translate(r.x + cosA * midDist, r.y + sinA * midDist);
                        g.method_51448().rotate(ang);
                        // The X scale stretches the 32 px texture to exactly boltLen pixels; Y
                        // stays a thin sliver.
                        g.method_51448().scale(boltLen / sz, 0.12f * csz);
                        g.method_25291(class_10799.field_56883, dot, -sz/2,-sz/2, 0,0, sz,sz, sz,sz, boltTint);
                        g.method_51448().popMatrix();
                        // Fork: alternating ±25° off the main ray, shorter and more transparent
                        float forkAng  = ang + ((b & 1) == 0 ? 0.44f : -0.44f);
                        float forkLen  = boltLen * 0.40f;
                        float forkCosA = (float)Math.cos(forkAng), forkSinA = (float)Math.sin(forkAng);
                        // The fork starts at the bolt's midpoint and is centred half its own
                        // length further along forkAng.
                        float forkMidX = r.x + cosA*midDist + forkCosA*forkLen*0.5f;
                        float forkMidY = r.y + sinA*midDist + forkSinA*forkLen*0.5f;
                        g.method_51448().pushMatrix();
                        g.method_51448().translate(forkMidX, forkMidY);
                        g.method_51448().rotate(forkAng);
                        g.method_51448().scale(forkLen / sz, 0.08f * csz);
                        g.method_25291(class_10799.field_56883, dot, -sz/2,-sz/2, 0,0, sz,sz, sz,sz, forkTint);
                        g.method_51448().popMatrix();
                    }
                }

            } else if (Config.critStyle == 4) {
                // ── Quasar Blast ─────────────────────────────────────────
                // 12 jets: odd jets move 30% faster for a dynamic stagger.
                // Each jet: wide backdrop + bright spear tip.
                class_2960 flare = StarTextures.get(4);  // flare texture
                if (flare == null) flare = dot;
                // The spin spans up to π/6 (30°), equal to the spacing of 12 jets, so each offset
                // yields a distinct pattern.
                float rot0 = ((r.bornMs & 31L) / 32f) * (float)(Math.PI / 6.0); // subtle spin
                int   numS = 12;
                for (int i = 0; i < numS; i++) {
                    float ang    = rot0 + i * (float)(Math.PI * 2.0 / numS);
                    // Odd jets run 1.3× faster, so their tFade reaches 1 at t ≈ 0.77 and they drop
                    // out early through the alpha check.
                    float speed  = 1.0f + (i & 1) * 0.30f;
                    float tFade  = Math.min(1f, t * speed);
                    float dist   = (14f + tFade * 62f) * ringRange;
                    float a      = (float)(Math.pow(1f - tFade, 1.2) * 0.95f);
                    if (a < 0.01f) continue;
                    float fx = r.x + (float)Math.cos(ang) * dist;
                    float fy = r.y + (float)Math.sin(ang) * dist;
                    // Backdrop: wide soft base using standard glow dot
                    int backdropTint = brightTint(rgb);
                    // Spear tip: colour blended halfway towards white
                    int coreTint = argb(1f,
                        Math.min(1f, rgb[0]*0.5f+0.5f),
                        Math.min(1f, rgb[1]*0.5f+0.5f),
                        Math.min(1f, rgb[2]*0.5f+0.5f));
                    // Backdrop: wide trail body
                    g.method_51448().pushMatrix();
                    g.method_51448().translate(fx, fy);
                    g.method_51448().rotate(ang);
                    // The backdrop is wider and taller than the spear tip drawn next, so the tip
                    // sits inside it.
                    g.method_51448().scale(0.95f * csz, 0.28f * csz);
                    g.method_25291(class_10799.field_56883, dot, -sz/2,-sz/2, 0,0, sz,sz, sz,sz, backdropTint);
                    g.method_51448().popMatrix();
                    // Spear tip: bright core — shorter and narrower than the backdrop
                    g.method_51448().pushMatrix();
                    g.method_51448().translate(fx, fy);
                    g.method_51448().rotate(ang);
                    g.method_51448().scale(0.75f * csz, 0.13f * csz);
                    g.method_25291(class_10799.field_56883, flare, -sz/2,-sz/2, 0,0, sz,sz, sz,sz, coreTint);
                    g.method_51448().popMatrix();
                }
            }
        }
    }

    // ── Spark particle ────────────────────────────────────────────────────────

    private static final class Particle {
        float cx, cy;       // spawn position
        float vx, vy;       // unit direction
        float vel;          // velocity multiplier
        float scale;
        long  bornMs;
        int   variant;
        boolean crit;       // crit burst particle
    }

    /**
     * This pool is shared by sparks and crit burst particles and kept oldest first, so both the
     * size cap and the eviction loop can drop from the head.
     */
    private final Deque<Particle> pool = new ArrayDeque<>();
    private long  lastSpawnMs  = 0L;
    private int   idx          = 0;
    // Player's current horizontal speed factor (1.0 = sprinting baseline, clamped to 0.2–3.5)
    private float playerSpeedFactor = 1.0f;
    
    private float lastCx = 0f, lastCy = 0f; // most recent cursor position, updated each update() call

    static void warmUp() { /* textures lazy-loaded on first render */ }

    // ── Tick ──────────────────────────────────────────────────────────────────

    /** Effective life in ms — scales with staticRange so travel distance always matches the visual range. */
    private static long effectiveLifeMs() {
        // Travel time scales with staticRange against the 26 px reference, with an 80 ms floor.
        // For example, staticRange 52 gives 380 × 52 / 26 = 760 ms, while staticRange 2 would give
        // 29 ms and is raised to 80.
        return Math.max(80, (long)(LIFE_MS * Config.staticRange / BASE_RANGE));
    }

    /** Records the cursor position, spawns sparks and evicts expired particles. */
    public void update(float cx, float cy, long now) {
        this.lastCx = cx;
        this.lastCy = cy;
        // Snapshot player's horizontal speed (blocks/tick)
        class_310 mc = class_310.method_1551();
        // With no player the previous factor is kept rather than reset.
        if (mc.field_1724 != null) {
            class_243 vel = mc.field_1724.method_18798();
            double hs = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
            // Sprint speed ≈ 0.13 bpt; scale so sprinting = 1.0
            playerSpeedFactor = (float) Math.max(0.20, Math.min(3.5, hs / 0.13));
        }

        // Consume any pending crit
        if (critPending) {
            // The flag is cleared before spawning, and all triggers arriving between two updates
            // collapse into one effect placed at the cursor position recorded just above.
            critPending = false;
            spawnCritEffect(now);
        }

        // When disabled, drop sparks but let crit particles finish.
        if (!Config.cursorFxEnabled) {
            // Disabling drops sparks at once, but crit particles stay until CRIT_MS. The ring pool
            // is not touched here.
            pool.removeIf(p -> {
                if (!p.crit) return true;
                return now - p.bornMs > CRIT_MS;
            });
            return;
        }

        //   - spawn interval = INTERVAL / staticFreq  (freq=1 → every 16ms, freq=0.1 → every 160ms)
        //   - batch size      = staticCount, clamped to 1–8
        long interval = Math.max(4, (long)(INTERVAL / Math.max(0.1f, Config.staticFreq)));
        int  batch    = Math.max(1, Math.min(8, Config.staticCount));

        // Travelling sparks — golden-angle fan
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // lastSpawnMs starts at 0, so the first update always spawns a batch.
        if (now - lastSpawnMs >= interval) {
            lastSpawnMs = now;
            for (int i = 0; i < batch; i++) {
                // Use golden-angle spread for even distribution, then add per-particle jitter
                // so consecutive particles from the same tick never share the same angle.
                float angle = (idx + i) * 2.399963f + (rng.nextFloat() - 0.5f) * 0.55f;
                Particle p = new Particle();
                p.cx   = cx; p.cy = cy;
                p.vx   = (float) Math.cos(angle);
                p.vy   = (float) Math.sin(angle);
                p.vel  = 0.5f + rng.nextFloat() * 0.8f; // 0.5–1.3: natural speed spread
                p.scale  = (Config.sparkStyle == 3)
                    ? 0.28f + rng.nextFloat() * 0.18f   // snowflake: larger
                    : 0.18f + rng.nextFloat() * 0.14f;
                p.bornMs = now;
                p.variant = rng.nextInt(8);
                pool.addLast(p);
                // The cap drops the oldest entries first. Because crit bursts share this pool, a
                // large burst can push out live sparks.
                if (pool.size() > MAX) pool.removeFirst();
            }
            // idx is reset only by clear(); each tick adds the batch size, 1 to 8.
            idx += batch;
        }

        // Evict expired: use longer of spark life and crit life for crit particles
        long cutoff = now - Math.max(effectiveLifeMs(), CRIT_MS);
        while (!pool.isEmpty() && pool.peekFirst().bornMs < cutoff) pool.removeFirst();
    }

    // ── Render ────────────────────────────────────────────────────────────────

    public void render(class_332 g, long now) {
        StarTextures.ensureUploaded();
        class_2960 dot = StarTextures.get(StarTextures.GLOW);
        if (dot == null) return;
        int sz = StarTextures.SIZE;
        // Crit effects are hidden while a screen is open.
        boolean inGui = class_310.method_1551().field_1755 != null;
        // Single push/pop wrapping all draws
        g.method_51448().pushMatrix();
        try {
        float[] rgb = Config.hueToRgb(Config.currentHue(Config.staticHue));
        // Colours are recomputed every frame from the current hue, so hue changes affect live
        // particles.
        float[] critRgb = Config.hueToRgb(Config.currentHue(Config.critHue));

            // ── Crit ring effects ────────────────────────────────────────────────
            if (!inGui && !ringPool.isEmpty()) {
                renderCritRings(g, now, critRgb);
            }

            if (pool.isEmpty()) return;

            float life = effectiveLifeMs();
            for (Particle p : pool) {
            float t, dist, alpha;
            float bloodGravPx = 0f;

            if (p.crit) {
                // Pause crit rendering while GUI is open, but keep particles in pool
                if (inGui) continue;
                // Crit styles 0/5/6/7 are particle-based; ring styles are drawn in renderCritRings.
                int cs = Config.critStyle;
                // This must match the particle-style list in spawnCritEffect(); ring styles are
                // drawn only by renderCritRings.
                if (cs != 0 && cs != 5 && cs != 6 && cs != 7) continue;
                // Crit timing always uses CRIT_MS, independent of staticRange.
                float tFull     = (float)(now - p.bornMs) / CRIT_MS;

                // Per-style phase parameters
                boolean atkStyle   = (cs == 5 || cs == 6);
                boolean bloodStyle = (cs == 7);
                // Each crit particle is visible only within its own window of CRIT_MS. The latest
                // possible end is 0.13 + 0.75 for blood, 0.14 + 0.80 for attack styles, and 0.40 +
                // 0.51 for the default, so every window closes before tFull reaches 1. For
                // example, default style with vel 0.5 and variant bits 2 shows from 0.30 to 0.76,
                // which is 285 to 722 ms.
                float phaseStart = bloodStyle ? 0.05f + p.vel * 0.08f
                                 : atkStyle   ? 0.06f + p.vel * 0.08f
                                 :              0.20f + p.vel * 0.20f;
                float phaseLen   = bloodStyle ? 0.60f + (p.variant & 0x3) * 0.05f
                                 : atkStyle   ? 0.65f + (p.variant & 0x3) * 0.05f
                                 :              0.36f + (p.variant & 0x3) * 0.05f;
                if (tFull < phaseStart || tFull >= phaseStart + phaseLen) continue;

                t       = (tFull - phaseStart) / phaseLen;
                float arc = (float) Math.sin(Math.PI * t);
                float rr  = Math.max(0.3f, Math.min(3.0f, Config.critRingRange));

                if (bloodStyle) {
                    dist = t * 58f * rr;
                    float tMs = t * phaseLen * CRIT_MS;
                    // The droop grows with the square of elapsed ms within the phase. At the end
                    // of a 0.60 phase, tMs = 570, giving 0.00009 × 570² ≈ 29 px of drop.
                    bloodGravPx = 0.00009f * tMs * tMs; // parabolic droop grows quadratically
                    // Alpha holds at 0.92 until t = 0.55, then falls linearly to 0 at t = 1.
                    alpha = t <= 0.55f ? 0.92f : 0.92f * (1f - (t - 0.55f) / 0.45f);
                } else if (atkStyle) {
                    // Arc keeps particles in a band around the cursor.
                    dist = (20f + 26.8f * arc) * rr;
                    // Hold solid core briefly, then fade out.
                    alpha = t <= 0.50f ? 0.90f : 0.90f * (float) Math.cos(Math.PI * (t - 0.50f));
                } else {
                    // The arc runs out and back, so dist returns toward 0 at both ends of the
                    // phase; that is why tiny distances are skipped just below.
                    dist = 46.8f * rr * arc;
                    // Avoid center "mini-ring" artifact for dot-style particles.
                    if (dist < 4f) continue;
                    // Alpha eases from 0.85 at t = 0 to 0 at t = 1 along a quarter cosine.
                    alpha = (float)(Math.cos(Math.PI * t * 0.5) * 0.85f);
                }
            } else {
                // ── Travelling spark ──────────────────────────────────────
                // Distance = speed (px/ms) × elapsed ms, independent of frame rate.
                t = (float)(now - p.bornMs) / life;
                if (t < 0f || t >= 1f) continue;
                // Scale spark travel by sparkSpeed (min 0.1×) and player speed.
                float velPxMs = SPARK_VEL * Math.max(0.10f, Config.sparkSpeed) * p.vel * playerSpeedFactor;
                // Distance is elapsed ms times px/ms. For example, 0.10 × speed 1 × vel 1 × player
                // factor 1 over 300 ms gives 30 px before the range cap.
                dist    = velPxMs * (t * life);
                // Hard cap: sparks stop at the travel range.
                dist    = Math.min(dist, Config.staticRange);
                // Snappy fade: alpha = t*8 capped at 1, then (1-t)² falloff
                float fadeIn = Math.min(1f, t * 8f);
                // fadeIn reaches full strength at t = 0.125, after which the squared falloff
                // dominates.
                float fade   = (1f - t) * (1f - t);
                alpha = fadeIn * fade * 0.90f;
            }

            float x = p.cx + p.vx * dist;
            float y = p.cy + p.vy * dist;
            // bloodGravPx is nonzero only when the blood branch ran, so this adds nothing for
            // other styles.
            if (p.crit && Config.critStyle == 7) y += bloodGravPx; // blood droplets droop downward
            float br = 0.85f + (p.variant & 0x3) * 0.05f; // brightness offset

            // The size multiplier is clamped to 0.25–4 before scaling the per-particle size.
            float sc = p.scale * Math.min(4.0f, Math.max(0.25f, p.crit ? Config.critSize : Config.sparkSize));
            // This skips particles whose scale is NaN or non-positive.
            if (Float.isNaN(sc) || sc <= 0f) continue;

            if (p.crit) {
                /* ── STYLE 5: pixel hearts ─────────────────────────────────── */
                if (Config.critStyle == 5) {
                    // ps is the block size of one heart pixel. The heart spans 6 ps wide and 5
                    // rows tall.
                    int ps = Math.max(1, Math.round(sc * 8f));
                    int hc = argb(alpha,          critRgb[0], critRgb[1], critRgb[2]);
                    int hc2 = argb(alpha * 0.7f,  critRgb[0]*0.8f, critRgb[1]*0.6f, critRgb[2]*0.75f);
                    // Coordinates are truncated to int, so the shapes snap to whole pixels.
                    int ix = (int)x, iy = (int)y;
                    g.method_25294(ix-2*ps, iy-ps,   ix-ps,   iy,     hc );   // upper-left lobe
                    g.method_25294(ix+ps,   iy-ps,   ix+2*ps, iy,     hc );   // upper-right lobe
                    g.method_25294(ix-3*ps, iy,       ix+3*ps, iy+ps,  hc );   // widest row
                    g.method_25294(ix-2*ps, iy+ps,   ix+2*ps, iy+2*ps,hc );   // narrower row
                    g.method_25294(ix-ps,   iy+2*ps, ix+ps,   iy+3*ps,hc2);   // lower row
                    g.method_25294(ix,      iy+3*ps, ix+ps,   iy+4*ps,hc2);   // tip

                /* ── STYLE 6: snowflake shards ─────────────────────────────── */
                } else if (Config.critStyle == 6) {
                    class_2960 snowTex = StarTextures.get(StarTextures.SNOWFLAKE);
                    if (snowTex == null) snowTex = dot;
                    // Bigger shard bodies than sparks so 6-point details stay visible.
                    float snowSc = Math.min(2.00f, sc * 1.80f * (1f + (p.variant & 0x3) * 0.28f));
                    // 0.5235988 is π/6, so the 8 variants start 30° apart and spin at one of 4
                    // rates.
                    float spin  = p.variant * 0.5235988f + t * (float)Math.PI * (0.12f + (p.variant & 0x3) * 0.07f);
                    int glowTint = brightTint(critRgb);
                    int snowTint = brightTint(critRgb);
                    // Backdrop glow dot
                    g.method_51448().pushMatrix();
                    g.method_51448().translate(x, y);
                    g.method_51448().scale(snowSc * 0.75f, snowSc * 0.75f);
                    g.method_25291(class_10799.field_56883, dot, -sz/2,-sz/2, 0,0, sz,sz, sz,sz, glowTint);
                    g.method_51448().popMatrix();
                    // Rotating snowflake on top
                    g.method_51448().pushMatrix();
                    g.method_51448().translate(x, y);
                    g.method_51448().rotate(spin);
                    g.method_51448().scale(snowSc, snowSc);
                    g.method_25291(class_10799.field_56883, snowTex, -sz/2,-sz/2, 0,0, sz,sz, sz,sz, snowTint);
                    g.method_51448().popMatrix();

                } else if (Config.critStyle == 7) {
                    // ── STYLE 7: blood droplets ──────────────────────────────────────
                    // Blocky drops sized by ps, with a parabolic gravity arc from bloodGravPx.
                    int ps = Math.max(1, Math.round(sc * 7f));
                    int bc = argb(alpha,      critRgb[0], critRgb[1], critRgb[2]);
                    int bc2 = argb(alpha*0.5f, critRgb[0]*0.5f, critRgb[1]*0.5f, critRgb[2]*0.5f);
                    int ix = (int)x, iy = (int)y;
                    // Shape depends on travel direction so each drop reads as a streak.
                    float ang = (float) Math.atan2(p.vy, p.vx);
                    // The shape counts as sideways when the travel direction is within 60° of
                    // horizontal.
                    boolean sideways = Math.abs(Math.cos(ang)) > 0.5;
                    if (sideways) {
                        // horizontal elongated streak
                        g.method_25294(ix-2*ps, iy-ps,   ix+2*ps, iy+ps,  bc );
                        g.method_25294(ix+2*ps, iy,       ix+3*ps, iy+ps,  bc2);
                    } else {
                        // vertical/diagonal streak
                        g.method_25294(ix-ps,   iy-2*ps, ix+ps,   iy-ps,  bc );
                        g.method_25294(ix-2*ps, iy-ps,   ix+2*ps, iy+ps,  bc );
                        g.method_25294(ix-ps,   iy+ps,   ix+ps,   iy+2*ps,bc );
                        g.method_25294(ix,      iy+2*ps, ix+ps,   iy+3*ps,bc2);
                    }
                } else {
                    // Variant modulo the table length selects one of three star textures, falling
                    // back to the plain dot.
                    class_2960 star = StarTextures.get(STAR_IDX[p.variant % STAR_IDX.length]);
                    if (star == null) star = dot;
                    float twinkle = 0.82f + 0.18f * (float)Math.sin(t*Math.PI*3.5 + p.variant*1.3f);
                    // 0.7854 is π/4, so the 8 variants start 45° apart.
                    float rot     = p.variant * 0.7854f + t * (float)Math.PI * (0.5f + (p.variant & 0x3) * 0.18f);
                    // These caps keep the crit glow within 1.5 and the star within 1.0, whatever
                    // critSize is.
                    float glowSc  = Math.min(1.50f, sc * 2.80f * twinkle);
                    float starSc  = Math.min(1.00f, sc * 1.70f * twinkle);
                    int glowTint  = brightTint(critRgb);
                    int starTint  = brightTint(critRgb);

                    // Outer radial glow - always larger than starSc
                    g.method_51448().pushMatrix();
                    g.method_51448().translate(x, y);
                    g.method_51448().scale(glowSc, glowSc);
                    g.method_25291(class_10799.field_56883, dot, -sz/2,-sz/2, 0,0, sz,sz, sz,sz, glowTint);
                    g.method_51448().popMatrix();

                    // Rotating star shard
                    g.method_51448().pushMatrix();
                    g.method_51448().translate(x, y);
                    g.method_51448().rotate(rot);
                    g.method_51448().scale(starSc, starSc);
                    g.method_25291(class_10799.field_56883, star, -sz/2,-sz/2, 0,0, sz,sz, sz,sz, starTint);
                    g.method_51448().popMatrix();
                }

            } else {
                    // The style is read per frame, so switching it restyles sparks already in
                    // flight.
                    switch (Config.sparkStyle) {

                    case 1: {
                        // ── Rotating star shard with glow; particle alpha is not applied.
                        class_2960 star = StarTextures.get(STAR_IDX[p.variant % STAR_IDX.length]);
                        if (star == null) star = dot;
                        // Kept smaller than the crit stars.
                        float twinkle = 0.82f + 0.18f * (float)Math.sin(t*Math.PI*3.5 + p.variant*1.3f);
                        float rot     = p.variant * 0.7854f + t * (float)Math.PI * (0.5f + (p.variant & 0x3) * 0.18f);
                        // These caps (0.85 and 0.55) stay below the crit-star caps so sparks read
                        // as smaller.
                        float glowSc  = Math.min(0.85f, sc * 2.50f * twinkle);
                        float starSc  = Math.min(0.55f, sc * 1.60f * twinkle);
                        int glowTint  = brightTint(rgb);
                        int starTint  = brightTint(rgb);
                        // Outer glow
                        g.method_51448().pushMatrix();
                        g.method_51448().translate(x, y);
                        g.method_51448().scale(glowSc, glowSc);
                        g.method_25291(class_10799.field_56883, dot, -sz/2,-sz/2,0,0,sz,sz,sz,sz,glowTint);
                        g.method_51448().popMatrix();
                        // Rotating star shard
                        g.method_51448().pushMatrix();
                        g.method_51448().translate(x, y);
                        g.method_51448().rotate(rot);
                        g.method_51448().scale(starSc, starSc);
                        g.method_25291(class_10799.field_56883, star, -sz/2,-sz/2,0,0,sz,sz,sz,sz,starTint);
                        g.method_51448().popMatrix();
                        break;
                    }

                    case 2: {
                        // ── Streak flare — elongated flare following travel direction.
                        // uses full alpha.
                        class_2960 flare = StarTextures.get(4);
                        if (flare == null) flare = dot;
                        float angle = (float)Math.atan2(p.vy, p.vx);
                        int flareTint = brightTint(rgb);
                        g.method_51448().pushMatrix();
                        g.method_51448().translate(x, y);
                        g.method_51448().rotate(angle);
                        // Elongated along travel axis, narrow perpendicular
                        g.method_51448().scale(sc * 2.4f, sc * 0.50f);
                        g.method_25291(class_10799.field_56883, flare, -sz/2,-sz/2,0,0,sz,sz,sz,sz,flareTint);
                        g.method_51448().popMatrix();
                        break;
                    }

                    case 3: {
                        // ── Snowflake texture over a glow backdrop.
                        class_2960 snowTex = StarTextures.get(StarTextures.SNOWFLAKE);
                        if (snowTex == null) snowTex = dot;
                        float snowSc = Math.min(1.50f, sc * (1f + (p.variant & 0x3) * 0.28f));
                        float spin   = p.variant * 0.5235988f + t * (float)Math.PI * (0.12f + (p.variant & 0x3) * 0.07f);
                        int glowTint = brightTint(rgb);
                        int snowTint = brightTint(rgb);
                        // Soft glow backdrop to give it weight
                        g.method_51448().pushMatrix();
                        g.method_51448().translate(x, y);
                        g.method_51448().scale(snowSc * 0.75f, snowSc * 0.75f);
                        g.method_25291(class_10799.field_56883, dot, -sz/2,-sz/2, 0,0, sz,sz, sz,sz, glowTint);
                        g.method_51448().popMatrix();
                        // Rotating snowflake stamp
                        g.method_51448().pushMatrix();
                        g.method_51448().translate(x, y);
                        g.method_51448().rotate(spin);
                        g.method_51448().scale(snowSc, snowSc);
                        g.method_25291(class_10799.field_56883, snowTex, -sz/2,-sz/2, 0,0, sz,sz, sz,sz, snowTint);
                        g.method_51448().popMatrix();
                        break;
                    }

                    case 4: {
                        // Tiny pixel heart
                        int hc = argb(alpha,          rgb[0], rgb[1], rgb[2]);
                        int hc2 = argb(alpha * 0.7f,  rgb[0]*0.8f, rgb[1]*0.6f, rgb[2]*0.75f);
                        int ix = (int)x, iy = (int)y;
                        g.method_25294(ix-2, iy-1, ix-1, iy,   hc);
                        g.method_25294(ix+1, iy-1, ix+2, iy,   hc);
                        g.method_25294(ix-3, iy,   ix+3, iy+1, hc);
                        g.method_25294(ix-2, iy+1, ix+2, iy+2, hc);
                        g.method_25294(ix-1, iy+2, ix+1, iy+3, hc2);
                        g.method_25294(ix,   iy+3, ix+1, iy+4, hc2);
                        break;
                    }

                    case 5: {
                        // Drop with small tail
                        // Slight downward drift for gravity feel
                        float tMs = t * effectiveLifeMs();
                        float gravPx = 0.0001f * tMs * tMs; // parabolic gravity
                        int ps = Math.max(1, Math.round(sc * 6f));
                        int bc  = argb(alpha,      rgb[0],      rgb[1], rgb[2]);
                        int bc2 = argb(alpha*0.55f, rgb[0]*0.5f, rgb[1]*0.1f, rgb[2]*0.1f);
                        // Gravity offsets only y; the horizontal path is unchanged.
                        int ix = (int)x, iy = (int)(y + gravPx);
                        g.method_25294(ix-ps,   iy-3*ps, ix+ps,   iy-2*ps, bc );
                        g.method_25294(ix-2*ps, iy-2*ps, ix+2*ps, iy,      bc );
                        g.method_25294(ix-ps,   iy,      ix+ps,   iy+ps,   bc );
                        g.method_25294(ix,      iy+ps,   ix+ps,   iy+2*ps, bc2);
                        break;
                    }

                    default: { // styleId 0 — Simple Dot
                        // The simple dot is drawn at 0.38 of the particle scale.
                        float dotSc = sc * 0.38f;
                        int dotTint = brightTint(rgb);
                        g.method_51448().pushMatrix();
                        g.method_51448().translate(x, y);
                        g.method_51448().scale(dotSc, dotSc);
                        g.method_25291(class_10799.field_56883, dot, -sz/2,-sz/2,0,0,sz,sz,sz,sz,dotTint);
                        g.method_51448().popMatrix();
                        break;
                    }
                    }
                }
            } } finally { g.method_51448().popMatrix(); }
        }

    /** Clears all particles and rings. */
    public void clear() {
        pool.clear();
        // Resetting idx restarts the golden-angle sequence, and clearing the flag stops a crit
        // queued before clear() from firing afterwards.
        idx = 0;
        ringPool.clear();
        critPending = false;
    }

    private static int argb(float a, float r, float g, float b) {
        // Each channel is capped at 1 and packed as 8 bits. For example, argb(0.5, 1, 0, 0) gives
        // alpha 127 and red 255, which is 0x7FFF0000.
        return (int)(Math.min(1f,a)*255f)<<24 | (int)(Math.min(1f,r)*255f)<<16
             | (int)(Math.min(1f,g)*255f)<<8  | (int)(Math.min(1f,b)*255f);
    }

    /** Return a blit tint ARGB where RGB is boosted so the dominant channel = 1.
     *  All travel styles share the same brightness level; only the hue varies. */
    private static int brightTint(float[] rgb) { return brightTint(rgb, 1.0f); }
    private static int brightTint(float[] rgb, float alpha) {
        // The colour is scaled so its strongest channel becomes 1. For example, (0.4, 0.2, 0.1)
        // becomes (1, 0.5, 0.25).
        float m = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        // Near-black input returns black at the requested alpha instead of dividing by a tiny
        // maximum.
        if (m < 0.01f) return argb(alpha, 0f, 0f, 0f);
        float s = 1f / m;
        return argb(alpha, Math.min(1f, rgb[0]*s), Math.min(1f, rgb[1]*s), Math.min(1f, rgb[2]*s));
    }
}
