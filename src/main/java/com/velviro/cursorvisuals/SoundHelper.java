package com.velviro.cursorvisuals;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;

/**
 * Plays the mod's UI sounds, cursorvisuals:<name>, through the client's sound manager.
 */
public final class SoundHelper {
    public static void play(String name) {
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_47978(class_3414.method_47908(Rl.of("cursorvisuals", name)), 1.0f));
    }

    private SoundHelper() {}
}
