package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Stand-in for Fabric API's ScreenEvents: after a screen's init, and each screen's own render and remove events. */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>();
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();
    private static final Map<class_437, Event<Remove>> REMOVE = new WeakHashMap<>();

    /**
     * Per-screen listeners here sit in a WeakHashMap and survive re-inits of the same screen,
     * whereas Fabric API gives a screen fresh events on each init.
     */
    public static Event<AfterRender> afterRender(class_437 screen) { return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>()); }

    public static Event<Remove> remove(class_437 screen) { return REMOVE.computeIfAbsent(screen, s -> new Event<>()); }

    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }

    public interface Remove {
        void onRemove(class_437 screen);
    }
}
