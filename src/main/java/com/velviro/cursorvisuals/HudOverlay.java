package com.velviro.cursorvisuals;

import net.minecraft.class_332;

/**
 * In-game HUD overlay — called every frame via HudRenderCallback.
 */
public class HudOverlay {

    /**
     * Currently draws nothing.
     */
    public static void render(class_332 g) {
    }
}
