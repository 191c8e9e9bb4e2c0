package com.velviro.cursorvisuals;

import host.ExampleHost;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_746;

/** The mod started once, as the example host starts it, and put back to that state for each test. */
final class Game {
    static final Path GAME_DIR = FabricLoader.getInstance().getGameDir();
    static final Path CONFIG = GAME_DIR.resolve("config/cursorvisuals.json");
    static final class_310 MC;
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();

    static {
        try {
            Files.createDirectories(CONFIG.getParent());
            Files.deleteIfExists(CONFIG);
            MC = ExampleHost.start();
            for (Field f : Config.class.getFields())
                if (!Modifier.isFinal(f.getModifiers())) DEFAULTS.put(f, f.get(null));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Defaults, but every effect hue green so that effects can be told from the screen; no screen
     * and no effects left, keys as registered, nothing pressed or played.
     */
    static class_310 fresh() throws Exception {
        for (Map.Entry<Field, Object> d : DEFAULTS.entrySet())
            d.getKey().set(null, d.getValue() instanceof float[] a ? a.clone() : d.getValue());
        Config.Preset blank = new Config.Preset();
        for (Config.Preset p : Config.presets)
            for (Field f : Config.Preset.class.getFields()) f.set(p, f.get(blank) instanceof float[] a ? a.clone() : f.get(blank));
        Config.trailHue = Config.auraHue = Config.staticHue = Config.scatterHue = Config.critHue = 0.33f;
        CursorVisualsKeys.savedScatterType = 1;
        for (class_304 k : keys()) {
            k.method_1422(k == CursorVisualsKeys.openKey ? new class_3675.class_306(344) : class_3675.field_16237);
            while (k.method_1436()) { }
        }
        class_304.method_1426();
        MC.field_1724 = new class_746();
        run("size 854 480 2", "open options", "open none", "mouse 0 0");
        MC.method_1483().played.clear();
        return MC;
    }

    static class_304[] keys() {
        return new class_304[]{CursorVisualsKeys.openKey, CursorVisualsKeys.toggleAllKey, CursorVisualsKeys.toggleTrailKey,
                CursorVisualsKeys.toggleAuraKey, CursorVisualsKeys.toggleSparksKey, CursorVisualsKeys.toggleScatterKey,
                CursorVisualsKeys.cyclePresetKey};
    }

    static void run(String... commands) throws Exception {
        for (String c : commands) ExampleHost.run(MC, c);
    }

    /** Binds a key as the Controls screen would and presses it outside any screen, then ticks. */
    static void press(class_304 key, int code) throws Exception {
        key.method_1422(new class_3675.class_306(code));
        class_304.method_1426();
        run("key " + code, "tick");
    }

    /** Opens the config screen with its key at a GUI size of 1280 x 720, on the given sidebar category. */
    static ConfigScreen openConfig(int category) throws Exception {
        run("size 1280 720 1", "key 344", "tick", "click 280 " + (147 + 28 * category));
        return (ConfigScreen) MC.field_1755;
    }

    static boolean played(String name) { return MC.method_1483().played.contains(class_2960.method_60655("cursorvisuals", name)); }

    /** Frames while the mouse circles (gx, gy) closely; returns the last. */
    static BufferedImage wiggle(double gx, double gy, int frames) throws Exception {
        BufferedImage f = null;
        for (int i = 0; i < frames; i++) {
            run("mouse " + (gx + 6 * Math.cos(i * 0.9)) + " " + (gy + 6 * Math.sin(i * 0.9)));
            f = MC.method_1523();
            Thread.sleep(15);
        }
        return f;
    }

    /** Green pixels, an effect's colour here, within r GUI units of (gx, gy). */
    static int lit(BufferedImage f, double gx, double gy, double r) {
        double s = MC.method_22683().method_4495();
        int n = 0;
        for (int y = 0; y < f.getHeight(); y++)
            for (int x = 0; x < f.getWidth(); x++) {
                int c = f.getRGB(x, y), g = c >> 8 & 0xFF;
                if (Math.hypot(x / s - gx, y / s - gy) <= r && g > (c >> 16 & 0xFF) + 40 && g > (c & 0xFF) + 40) n++;
            }
        return n;
    }

    static String screenName() {
        class_437 s = MC.field_1755;
        return s == null ? "none" : s.getClass().getSimpleName();
    }
}
