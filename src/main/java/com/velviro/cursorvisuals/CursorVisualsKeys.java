package com.velviro.cursorvisuals;

import net.minecraft.class_304;

/**
 * These are assigned once in onInitializeClient and stay null until then.
 */
public final class CursorVisualsKeys {
    public static class_304 openKey;
    public static class_304 toggleAllKey;
    public static class_304 toggleTrailKey;
    public static class_304 toggleAuraKey;
    public static class_304 toggleSparksKey;
    public static class_304 toggleScatterKey;
    public static class_304 cyclePresetKey;

    /** Remembers the last non-zero scatterType so the toggle knows what to restore. */
    public static int savedScatterType = 1;

    /** Turns scatter off, remembering its type, or back on with the remembered type. */
    static void toggleScatter() {
        if (Config.scatterType > 0) { savedScatterType = Config.scatterType; Config.scatterType = 0; }
        else Config.scatterType = savedScatterType;
    }
}
