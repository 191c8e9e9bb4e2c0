package com.velviro.cursorvisuals.ui;

import com.velviro.cursorvisuals.Rl;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

// Central helper for building and rendering text components.
public final class FontHelper {

    /** Font id of the CursorVisuals UI font. */
    public static final class_2960 GUI_FONT = Rl.of(
            "cursorvisuals", "gui");

    /** Preset Style that draws with the CursorVisuals UI font. */
    public static final class_2583 GUI_STYLE = class_2583.field_24360.method_27704(new class_11719.class_11721(GUI_FONT));

    /**
     * Static helpers only; never instantiated.
     */
    private FontHelper() {}

    /** Plain literal in the default font. */
    public static class_2561 c(String text) {
        // This uses the default font, unlike cFont, which applies GUI_STYLE.
        return class_2561.method_43470(text);
    }

    /** Literal styled with the CursorVisuals UI font. */
    public static class_2561 cFont(String text) {
        // The only styling added is the UI font from GUI_STYLE. Colour is supplied at draw time by
        // the render helpers.
        return class_2561.method_43470(text).method_10862(GUI_STYLE);
    }

    /** Render string in the default font (no shadow). */
    public static void txt(class_332 g, class_327 f, String text, int x, int y, int color) {
        g.method_51439(f, c(text), x, y, color, false);
    }

    /** Render string in the default font, centred on x. */
    public static void txtC(class_332 g, class_327 f, String text, int x, int y, int color) {
        g.method_27534(f, c(text), x, y, color);
    }
}
