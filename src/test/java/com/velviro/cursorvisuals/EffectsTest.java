/*
 * Checks the drawn effects by counting green pixels in rendered frames. Game.fresh() makes every
 * effect hue green, so lit() picks out effects from the screen, at a GUI of 427 x 240 from an 854
 * x 480 window at scale 2. Each test sets Config fields, moves the mouse or triggers attacks
 * through host commands, then samples frames near the cursor or the screen centre. Effects appear,
 * move and fade in real time, so the helpers draw several frames or poll until a deadline.
 * drawsOn, hud, sweep, dims and fireworks each wrap one such sampling pattern.
 */
package com.velviro.cursorvisuals;

import static com.velviro.cursorvisuals.Game.MC;
import static com.velviro.cursorvisuals.Game.lit;
import static com.velviro.cursorvisuals.Game.run;
import static com.velviro.cursorvisuals.Game.wiggle;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import net.minecraft.class_1043;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Effects drawn in green at the default GUI size of 427 x 240. */
class EffectsTest {
    @BeforeEach
    void fresh() throws Exception { Game.fresh(); }

    /**
     * The screen is opened first so that effects are judged for that screen type. Four wiggle
     * frames must then leave green within 25 units of (100, 60).
     */
    private static boolean drawsOn(String screen) throws Exception {
        run("open " + screen);
        return lit(wiggle(100, 60, 4), 100, 60, 25) > 0;
    }

    /** The most green near the screen centre in HUD frames, until some shows or ms pass. */
    private static int hud(long ms) throws Exception {
        // Polls every 10 ms and stops at the first green within 90 of (213, 120), the centre of
        // the 427 x 240 GUI. It returns 0 only if no green appeared before the deadline.
        int most = 0;
        for (long end = System.currentTimeMillis() + ms; most == 0 && System.currentTimeMillis() < end; Thread.sleep(10))
            most = lit(MC.method_1523(), 213, 120, 90);
        return most;
    }

    /** Frames while the mouse sweeps from x 40 to 240 at y 120. */
    private static BufferedImage sweep() throws Exception {
        // Takes eleven positions, x 40 to 240 in steps of 20, with one frame each. Only the last
        // frame is returned, so trail checks look back along the path from x 240.
        BufferedImage f = null;
        for (int x = 40; x <= 240; x += 20) {
            run("mouse " + x + " 120");
            f = MC.method_1523();
        }
        return f;
    }

    @Test
    void effectsFollowTheMouseOnAScreen() throws Exception {
        Config.trailEnabled = false;
        Config.auraEnabled = true;
        run("open options");
        // Green must show near the wiggle and none within 60 of (300, 180), about 233 units away,
        // so the aura follows the mouse rather than filling the screen.
        BufferedImage f = wiggle(100, 60, 6);
        assertTrue(lit(f, 100, 60, 25) > 0);
        assertEquals(0, lit(f, 300, 180, 60));
    }

    @Test
    void visibilityRulesPickTheScreensThatShowEffects() throws Exception {
        Config.trailEnabled = false;
        Config.auraEnabled = true;
        // By default the title and pause screens hide effects, while chat, inventory and options
        // show them. The flags set next invert each of these cases.
        assertFalse(drawsOn("title"));
        assertFalse(drawsOn("pause"));
        assertTrue(drawsOn("chat"));
        assertTrue(drawsOn("inventory"));
        assertTrue(drawsOn("options"));
        Config.showInMainMenu = Config.showInPause = true;
        Config.showInChat = Config.showInInventory = Config.showInGUI = false;
        assertTrue(drawsOn("title"));
        assertTrue(drawsOn("pause"));
        assertFalse(drawsOn("chat"));
        assertFalse(drawsOn("inventory"));
        assertFalse(drawsOn("options"));

        Config.showInChat = Config.showInGUI = true;
        Config.hideWhileTyping = Config.hideWhileDragging = true;
        // With hideWhileTyping on, chat shows nothing while options still draws, until a text
        // field takes focus there. Holding an item hides effects under hideWhileDragging.
        assertFalse(drawsOn("chat"));
        assertTrue(drawsOn("options"));
        run("focus");
        assertEquals(0, lit(wiggle(100, 60, 4), 100, 60, 25));
        run("open options", "hold 1");
        assertEquals(0, lit(wiggle(100, 60, 4), 100, 60, 25));

        run("hold 0", "open none");
        // openConfig switches to 1280 x 720 at scale 1, so (100, 60) falls inside the config
        // screen. Effects draw there unless showInCursorVisualsMenu is off.
        Game.openConfig(0);
        assertTrue(lit(wiggle(100, 60, 4), 100, 60, 25) > 0);
        Config.showInCursorVisualsMenu = false;
        assertEquals(0, lit(wiggle(100, 60, 4), 100, 60, 25));
    }

    @Test
    void removingAScreenClearsEffectsUnlessTheyContinueInGame() throws Exception {
        run("open options");
        // Opening options again replaces the screen. Without inGameEffects the wiggle's effects
        // are gone in the next frame, and with it they survive the switch.
        wiggle(100, 60, 8);
        run("open options");
        assertEquals(0, lit(MC.method_1523(), 100, 60, 30));
        Config.inGameEffects = true;
        wiggle(100, 60, 8);
        run("open options");
        assertTrue(lit(MC.method_1523(), 100, 60, 30) > 0);
    }

    @Test
    void inGameEffectsWobbleAboutTheScreenCentre() throws Exception {
        Config.trailEnabled = false;
        Config.auraEnabled = true;
        // No screen is open after fresh(), so these are HUD frames. Nothing shows within 200 ms by
        // default, and something shows within a second once inGameEffects is on.
        assertEquals(0, hud(200));
        Config.inGameEffects = true;
        assertTrue(hud(1000) > 0);
    }

    @Test
    void aCritWhileFallingDrawsAndAPlainHitDoesNot() throws Exception {
        Config.trailEnabled = false;
        Config.inGameEffects = true;
        // For a falling attack the host sets field_6017 to 1.5 and field_5952 to false. A standing
        // hit, a falling hit with field_5957 set and one with field_6034 non-null each draw
        // nothing; only the final plain falling hit draws.
        run("attack");
        assertEquals(0, hud(700));
        MC.field_1724.field_5957 = true;
        run("attack falling");
        assertEquals(0, hud(700));
        MC.field_1724.field_5957 = false;
        MC.field_1724.field_6034 = new class_1297();
        run("attack falling");
        assertEquals(0, hud(700));
        MC.field_1724.field_6034 = null;
        run("attack falling");
        assertTrue(hud(1000) > 0);
    }

    @Test
    void everyCritStyleDraws() throws Exception {
        Config.trailEnabled = false;
        Config.inGameEffects = true;
        // Covers styles 0 to 7. Clearing CursorFX between them stops one style's leftovers from
        // passing the next style's check.
        for (int s = 0; s < 8; s++) {
            Config.critStyle = s;
            CursorFX.INSTANCE.clear();
            run("attack falling");
            assertTrue(hud(1000) > 0, "crit style " + s);
        }
    }

    @Test
    void everyTrailStyleDrawsAndTheGhostLingers() throws Exception {
        run("open options");
        // Each of trail styles 0 to 5 must leave green within 110 of (140, 120) after a sweep.
        for (int s = 0; s < 6; s++) {
            Config.trailStyle = s;
            assertTrue(lit(sweep(), 140, 120, 110) > 0, "trail style " + s);
        }
        Config.trailStyle = 0;
        sweep();
        // Half a second after the sweep the plain trail has faded. With the ghost on, some green
        // is left.
        Thread.sleep(500);
        assertEquals(0, lit(MC.method_1523(), 140, 120, 110));
        Config.ghostEnabled = true;
        sweep();
        Thread.sleep(500);
        assertTrue(lit(MC.method_1523(), 140, 120, 110) > 0);
    }

    @Test
    void everySparkStyleDrawsAndSparksGoFartherWhenThePlayerRuns() throws Exception {
        Config.trailEnabled = false;
        Config.cursorFxEnabled = true;
        run("open options");
        for (int s = 0; s < 6; s++) {
            Config.sparkStyle = s;
            assertTrue(lit(wiggle(100, 60, 6), 100, 60, 40) > 0, "spark style " + s);
        }
        Config.sparkStyle = 0;
        int[] far = new int[2];
        // Run 0 stands still and run 1 gets x velocity 0.45. Each run counts green in the ring 15
        // to 30 units from the cursor over 25 frames taken 15 ms apart. The loop variable shadows
        // the run helper, so the helper is called as Game.run.
        for (int run = 0; run < 2; run++) {
            MC.field_1724.method_18799(new class_243(run * 0.45, 0, 0));
            Game.run("open options", "mouse 150 100");
            for (int i = 0; i < 25; i++, Thread.sleep(15)) {
                BufferedImage f = MC.method_1523();
                far[run] += lit(f, 150, 100, 30) - lit(f, 150, 100, 15);
            }
        }
        assertEquals(0, far[0]);
        assertTrue(far[1] > 0);
    }

    @Test
    void everyScatterTypeDrawsAndFireworksBurstLater() throws Exception {
        Config.trailEnabled = false;
        run("open options");
        // A radius of 400 around (200, 120) covers the whole 427 x 240 screen, since the farthest
        // corner is about 257 away.
        for (int type : new int[]{1, 2, 3, 4, 6, 8, 9}) {
            Config.scatterType = type;
            assertTrue(lit(wiggle(200, 120, 10), 200, 120, 400) > 0, "scatter type " + type);
        }
        Config.scatterType = 3;
        // With fireworks on and green hues, nothing shows right after the wiggle, but a burst
        // appears within 1.5 s. At scatter opacity 0 no burst shows.
        Config.fireworksEnabled = true;
        Config.fireworkHues = new float[]{0.33f, 0.33f, 0.33f};
        run("open options");
        assertEquals(0, lit(wiggle(200, 120, 10), 200, 120, 400));
        assertTrue(fireworks(1500) > 0);
        Config.scatterOpacity = 0f;
        run("open options");
        assertEquals(0, fireworks(1500));
    }

    /** Whether the frame drawn at opacity 0.15 has under half the green of the same frame at 1. */
    private static boolean dims(Consumer<Float> opacity, Callable<BufferedImage> frame) throws Exception {
        // Index 0 draws at opacity 1 and index 1 at 0.15, reopening options in between so that
        // only the new frame's effects count. A pixel's green counts by how far it exceeds the
        // larger of its red and blue, floored at 0. If the full-opacity frame totals 1000, the dim
        // frame must total under 500.
        long[] green = new long[2];
        for (int i = 0; i < 2; i++) {
            opacity.accept(i == 0 ? 1f : 0.15f);
            run("open options");
            BufferedImage f = frame.call();
            for (int c : f.getRGB(0, 0, f.getWidth(), f.getHeight(), null, 0, f.getWidth()))
                green[i] += Math.max(0, (c >> 8 & 0xFF) - Math.max(c >> 16 & 0xFF, c & 0xFF));
        }
        return green[1] * 2 < green[0];
    }

    @Test
    void trailOpacityAndScatterOpacityDimEveryStyle() throws Exception {
        for (int s = 0; s < 6; s++) {
            Config.trailStyle = s;
            // Trail opacity must dim each of the six trail styles; then, with the trail off,
            // scatter opacity must dim each of the seven scatter types.
            assertTrue(dims(o -> Config.trailOpacity = o, EffectsTest::sweep), "trail style " + s);
        }
        Config.trailEnabled = false;
        for (int type : new int[]{1, 2, 3, 4, 6, 8, 9}) {
            Config.scatterType = type;
            assertTrue(dims(o -> Config.scatterOpacity = o, () -> wiggle(200, 120, 10)), "scatter type " + type);
        }
    }

    private static int fireworks(long ms) throws Exception {
        // Polls one-frame wiggles, each about 15 ms, over the whole screen until a burst shows or
        // the ms run out.
        int burst = 0;
        for (long end = System.currentTimeMillis() + ms; burst == 0 && System.currentTimeMillis() < end; )
            burst = lit(wiggle(200, 120, 1), 200, 120, 400);
        return burst;
    }

    @Test
    void critRingsFadeAsTheyExpand() throws Exception {
        Config.trailEnabled = false;
        Config.inGameEffects = true;
        Config.critStyle = 1;
        run("attack falling");
        // first is the brightest green channel of the first frame, and last is that of the final
        // frame within 700 ms. Ring style 1 must lose more than 60 of its 255 levels as it
        // spreads.
        int first = -1, last = 0;
        for (long end = System.currentTimeMillis() + 700; System.currentTimeMillis() < end; Thread.sleep(10)) {
            BufferedImage f = MC.method_1523();
            int most = 0;
            for (int y = 0; y < f.getHeight(); y++)
                for (int x = 0; x < f.getWidth(); x++) most = Math.max(most, f.getRGB(x, y) >> 8 & 0xFF);
            if (first < 0) first = most;
            last = most;
        }
        assertTrue(last < first - 60);
    }

    @Test
    void auraLagsBehindTheCursorAndFollowsSizeOpacityAndHue() throws Exception {
        Config.trailEnabled = false;
        Config.auraEnabled = true;
        // An auraDelay of 1 keeps the aura behind: after the jump to x 300, green stays near x 100
        // and none shows within 20 of the cursor.
        Config.auraDelay = 1f;
        run("open options", "mouse 100 100");
        BufferedImage small = MC.method_1523();
        run("mouse 300 100");
        BufferedImage moved = MC.method_1523();
        assertTrue(lit(moved, 100, 100, 40) > 0);
        assertEquals(0, lit(moved, 300, 100, 20));

        run("open options", "mouse 100 100");
        Config.auraSize = 3f;
        assertTrue(lit(MC.method_1523(), 100, 100, 80) > lit(small, 100, 100, 80));
        // getRGB takes image pixels, so at scale 2 pixel (200, 200) is GUI (100, 100), the aura's
        // centre. Its green falls when opacity drops to 0.1.
        int bright = MC.method_1523().getRGB(200, 200) >> 8 & 0xFF;
        Config.auraOpacity = 0.1f;
        assertTrue((MC.method_1523().getRGB(200, 200) >> 8 & 0xFF) < bright);
        // Hue 0 is not green, so lit() finds no pixels even though the aura is drawn.
        Config.auraHue = 0f;
        assertEquals(0, lit(MC.method_1523(), 100, 100, 80));
    }

    @Test
    void texturesAreMadeAndRegistered() throws Exception {
        // The upload is polled until StarTextures reports it is ready. Every slot up to SNOWFLAKE
        // must then be a class_1043 in the texture manager, and drawing the aura and a trail must
        // register the named textures.
        while (!StarTextures.isReady()) { StarTextures.ensureUploaded(); Thread.sleep(10); }
        for (int i = 0; i <= StarTextures.SNOWFLAKE; i++)
            assertInstanceOf(class_1043.class, MC.method_1531().method_4619(StarTextures.get(i)), "star slot " + i);
        Config.auraEnabled = true;
        run("open options");
        sweep();
        for (String id : new String[]{"cursorvisuals:aura_glow", "cv_trail_m0", "cv_trail_m3", "cv_trail_b0", "cv_trail_b3"})
            assertInstanceOf(class_1043.class, MC.method_1531().method_4619(class_2960.method_60654(id)), id);
    }
}
