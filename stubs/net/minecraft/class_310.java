package net.minecraft;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * Stand-in for Minecraft 1.21.9's MinecraftClient (class_310): screens with Fabric's init and remove
 * events, client ticks, frames painted into an image, and the window, mouse, textures, resources,
 * sounds and options that CursorVisuals reaches through it.
 */
public class class_310 {
    private static class_310 instance;
    public class_437 field_1755;
    public class_746 field_1724;
    public final class_312 field_1729 = new class_312();
    public final class_315 field_1690;
    public final class_757 field_1773 = new class_757();
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041();
    private final class_1060 textureManager = new class_1060();
    private final class_3300 resourceManager = new class_3300();
    private final class_1144 soundManager = new class_1144(resourceManager);

    public class_310(Path gameDir) {
        field_1690 = new class_315(gameDir);
        instance = this;
    }

    public static class_310 method_1551() { return instance; }
    public class_1041 method_22683() { return window; }
    public class_1060 method_1531() { return textureManager; }
    public class_3300 method_1478() { return resourceManager; }
    public class_1144 method_1483() { return soundManager; }

    /** Removes the open screen, then inits the new one and fires AFTER_INIT for it. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) for (ScreenEvents.Remove l : ScreenEvents.remove(old).listeners()) l.onRemove(old);
        field_1755 = screen;
        method_15993();
    }

    /** After a window resize: the open screen is initialised again. */
    public void method_15993() {
        class_437 s = field_1755;
        if (s == null) return;
        int w = window.method_4486(), h = window.method_4502();
        s.method_25423(this, w, h);
        for (ScreenEvents.AfterInit l : ScreenEvents.AFTER_INIT.listeners()) l.afterInit(this, s, w, h);
    }

    /** One client tick: Fabric's END_CLIENT_TICK. */
    public void method_1574() {
        for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(this);
    }

    /** One frame: the open screen and its after-render listeners, or else the HUD listeners. */
    public BufferedImage method_1523() {
        BufferedImage frame = new BufferedImage(window.method_4480(), window.method_4507(), BufferedImage.TYPE_INT_RGB);
        class_332 g = new class_332(this, frame);
        g.method_25294(0, 0, window.method_4486(), window.method_4502(), 0xFF2A3038);
        int mx = (int) (field_1729.method_1603() / window.method_4495());
        int my = (int) (field_1729.method_1604() / window.method_4495());
        class_437 s = field_1755;
        if (s != null) {
            s.method_25394(g, mx, my, 0f);
            for (ScreenEvents.AfterRender l : ScreenEvents.afterRender(s).listeners()) l.afterRender(s, g, mx, my, 0f);
        } else {
            for (HudRenderCallback l : HudRenderCallback.EVENT.listeners()) l.onHudRender(g, null);
        }
        return frame;
    }
}
