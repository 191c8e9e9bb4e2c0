/*
 * Reads seven button images on a background thread and registers them as textures on a later call.
 * warmUp fills raw from btn0.png to btn6.png on a daemon thread, then sets loaded. uploadIfNeeded
 * returns early until loaded is set and once the upload is done; otherwise it wraps each image in
 * a class_1043, registers it under an id from Rl.of, keeps the ids in texIds and drops raw.
 */
package com.velviro.cursorvisuals;

import java.io.InputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public class ButtonTextures {

    static final int SRC_W = 2359, SRC_H = 398, COUNT = 7;

    private static class_1011[] raw = null;

    static class_2960[] texIds = null;

    /**
     * loaded is volatile and written after raw is filled, so a thread that reads it as true also
     * sees the loader thread's writes to raw.
     */
    private static volatile boolean loaded   = false;
    private static          boolean uploaded = false;

    static void warmUp() {
        raw = new class_1011[COUNT];
        Thread t = new Thread(() -> {
            for (int i = 0; i < COUNT; i++) {
                try (InputStream is = ButtonTextures.class.getResourceAsStream(
                        "/assets/cursorvisuals/textures/ui/btn" + i + ".png")) {
                    if (is != null) {
                        raw[i] = class_1011.method_4309(is);
                    }
                } catch (Exception ignored) {}
            }
            loaded = true;
        }, "btn-loader");
        t.setDaemon(true);
        t.start();
    }

    static void uploadIfNeeded() {
        if (!loaded || uploaded) return;
        texIds = new class_2960[COUNT];
        for (int i = 0; i < COUNT; i++) {
            // A missing or unreadable resource leaves raw[i] null, so texIds[i] stays null even
            // though ready still reports true.
            if (raw[i] != null) {
                class_1043 dt = new class_1043(() -> "cv_btn", raw[i]);
                class_2960 rl = Rl.of("cursorvisuals", "ui_btn_" + i);
                class_310.method_1551().method_1531().method_4616(rl, dt);
                texIds[i] = rl;
            }
        }
        raw = null;
        uploaded = true;
    }

    static boolean ready() { return uploaded && texIds != null; }
}
