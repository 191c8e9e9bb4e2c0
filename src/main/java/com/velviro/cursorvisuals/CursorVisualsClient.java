/*
 * Sets up the client-side cursor effects: it warms assets, loads the config, wires the shared
 * CursorFX and ParticleFX instances, registers seven key bindings, and hooks the attack, tick, HUD
 * and screen events. The four effect objects are static, so the in-game HUD path and every
 * screen's after-render path feed the same state. Each frame calls update on trail, cursorFx and
 * scatter, then draws aura first and the other three on top. In-game the effects follow a point
 * wobbling near the centre. Inside screens they follow a position read from mc.field_1729 and
 * scaled, and shouldRender decides whether to draw. Key presses flip Config fields and persist
 * them at once with ConfigIO.save.
 */
package com.velviro.cursorvisuals;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_408;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_463;
import net.minecraft.class_465;
import net.minecraft.class_7743;

import org.lwjgl.glfw.GLFW;

public class CursorVisualsClient implements ClientModInitializer {

    private static final TrailRenderer        trail    = new TrailRenderer();
    private static final CursorFX             cursorFx = new CursorFX();
    private static final CursorAura           aura     = new CursorAura();
    private static final ParticleFX           scatter  = new ParticleFX();
    /**
     * Holds every screen that already has render and remove listeners, so a later AFTER_INIT for
     * the same screen adds no second set. Weak keys let screens that are no longer referenced drop
     * out.
     */
    private final Set<class_437> hooked = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Starts at -1, so the first preset-cycle press looks at index 0 first.
     */
    private static int cycleIdx = -1;

    @Override
    public void onInitializeClient() {
        TrailRenderer.warmUp();
        CursorFX.warmUp();
        MenuBackground.warmUp();
        ButtonTextures.warmUp();
        CursorAura.warmUp();
        ParticleFX.warmUp();
        StarTextures.warmUp();
        ConfigIO.load();

        // ── Crit / hit detection on click ──
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Both exits return class_1269.field_5811, so this callback only triggers effects and
            // never changes the value handed back.
            if (!Config.inGameEffects) return class_1269.field_5811;
            // INSTANCE is assigned further down, after this callback is registered, so the null
            // check covers any call made before then.
            if (CursorFX.INSTANCE != null) {
                // A crit needs field_6017 above zero and all three of method_24828, method_5799
                // and method_5765 false. Any other combination counts as an ordinary hit.
                boolean isCrit = player.field_6017 > 0.0
                        && !player.method_24828()
                        && !player.method_5799()
                        && !player.method_5765();
                if (isCrit) CursorFX.triggerCrit();
                else        CursorFX.triggerHit();
            }
            return class_1269.field_5811;
        });

        // Wire sparks singleton
        CursorFX.INSTANCE = cursorFx;

        // Wire particles singleton
        ParticleFX.INSTANCE = scatter;

        // Register keybind category + keys
        class_304.class_11900 category = class_304.class_11900.method_74698(
                class_2960.method_60655("cursorvisuals", "categories.cursorvisuals"));

        // Each binding is kept in a static CursorVisualsKeys field, which the tick handler below
        // polls.
        CursorVisualsKeys.openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cursorvisuals.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_RIGHT_SHIFT, // default Right Shift
                category));
        CursorVisualsKeys.toggleAllKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cursorvisuals.toggle_all",
                class_3675.class_307.field_1668,
                class_3675.field_16237.method_1444(), // unbound by default
                category));
        CursorVisualsKeys.toggleTrailKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cursorvisuals.toggle_trail",
                class_3675.class_307.field_1668,
                class_3675.field_16237.method_1444(), // unbound by default
                category));
        CursorVisualsKeys.toggleAuraKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cursorvisuals.toggle_aura",
                class_3675.class_307.field_1668,
                class_3675.field_16237.method_1444(), // unbound by default
                category));
        CursorVisualsKeys.toggleSparksKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cursorvisuals.toggle_sparks",
                class_3675.class_307.field_1668,
                class_3675.field_16237.method_1444(), // unbound by default
                category));
        CursorVisualsKeys.toggleScatterKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cursorvisuals.toggle_scatter",
                class_3675.class_307.field_1668,
                class_3675.field_16237.method_1444(), // unbound by default
                category));

        CursorVisualsKeys.cyclePresetKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cursorvisuals.cycle_preset",
                class_3675.class_307.field_1668,
                class_3675.field_16237.method_1444(), // unbound by default
                category));

        // Poll keys each client tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Open config (always responsive)
            while (CursorVisualsKeys.openKey.method_1436()) {
                // The sound plays once for each true result from method_1436 before the screen is
                // set, and only when soundsEnabled is on.
                if (Config.soundsEnabled) SoundHelper.play("opengui");
                client.method_1507(new ConfigScreen(client.field_1755));
            }
            // Module toggles — no-op while config screen is open
            boolean cfgOpen = ConfigScreen.isOpen();
            while (CursorVisualsKeys.toggleAllKey.method_1436()) {
                if (cfgOpen) continue;
                // Example: with the trail on and scatterType 3, any is true, so savedScatterType
                // becomes 3 and everything switches off with scatterType 0. The next press finds
                // any false, turns the three flags on and restores scatterType 3.
                boolean any = Config.trailEnabled || Config.auraEnabled || Config.cursorFxEnabled || Config.scatterType > 0;
                if (any) {
                    // Scatter has remembered type via savedScatterType; other modules always default on.
                    CursorVisualsKeys.savedScatterType = Config.scatterType > 0 ? Config.scatterType : CursorVisualsKeys.savedScatterType;
                }
                Config.trailEnabled     = !any;
                Config.auraEnabled      = !any;
                Config.cursorFxEnabled  = !any;
                // Switching on restores the remembered scatter type instead of a fixed value,
                // while the three boolean modules simply become true.
                Config.scatterType      = any ? 0 : CursorVisualsKeys.savedScatterType;
                ConfigIO.save();
            }
            while (CursorVisualsKeys.toggleTrailKey.method_1436()) {
                if (!cfgOpen) { Config.trailEnabled = !Config.trailEnabled; ConfigIO.save(); }
            }
            while (CursorVisualsKeys.toggleAuraKey.method_1436()) {
                if (!cfgOpen) { Config.auraEnabled = !Config.auraEnabled; ConfigIO.save(); }
            }
            while (CursorVisualsKeys.toggleSparksKey.method_1436()) {
                if (!cfgOpen) { Config.cursorFxEnabled = !Config.cursorFxEnabled; ConfigIO.save(); }
            }
            while (CursorVisualsKeys.toggleScatterKey.method_1436()) {
                if (!cfgOpen) { CursorVisualsKeys.toggleScatter(); ConfigIO.save(); }
            }
            // Unlike the toggles, cycling is not skipped while the config screen is open.
            while (CursorVisualsKeys.cyclePresetKey.method_1436()) {
                Config.Preset[] prs = Config.presets;
                int n = prs.length;
                // With no saved preset, cycleIdx stays unchanged and nothing is applied.
                boolean any = false; for (Config.Preset pr : prs) if (pr.saved) { any = true; break; }
                if (any) {
                    cycleIdx = (cycleIdx + 1) % n;
                    // Walks at most n slots so the search stops after one lap. Example: n = 4,
                    // only index 2 saved, cycleIdx -1. The pointer goes 0, 1, then applies 2; the
                    // next press goes 3, 0, 1 and applies 2 again.
                    for (int attempt = 0; attempt < n; attempt++) {
                        if (prs[cycleIdx].saved) { prs[cycleIdx].apply(); ConfigIO.save(); break; }
                        cycleIdx = (cycleIdx + 1) % n;
                    }
                }
            }
        });

        // In-game HUD rendering
        HudRenderCallback.EVENT.register((graphics, dt) -> {
            // Runs before every early return below, so the overlay draws even when in-game effects
            // are off or a screen is open.
            HudOverlay.render(graphics);

            class_310 mc = class_310.method_1551();
            if (!Config.inGameEffects) return;           // fully disabled
            // While a screen is open, the screen's own after-render hook drives the effects
            // instead, which avoids updating them twice in one frame.
            if (mc.field_1755 != null) return;          // a screen is open

            // Effects follow a small wobble around the screen centre
            try {
                // Any exception inside this block drops only the effects for this frame. The guard
                // skips frames where method_4480 is not positive.
                if (mc.method_22683().method_4480() <= 0) return;
                long now = System.currentTimeMillis();
                double cx = mc.method_22683().method_4486() * 0.5;
                double cy = mc.method_22683().method_4502() * 0.5;
                // The x wobble repeats about every 1795 ms and the y wobble 1.4 times faster, both
                // with a 2.5 pixel amplitude. Example: with method_4486 = 960, cx = 480 and sx
                // stays between 477.5 and 482.5.
                double t  = now * 0.0035;
                double sx = cx + Math.sin(t) * 2.5;
                double sy = cy + Math.cos(t * 1.4) * 2.5;
                // Positions are fed in before any drawing, and aura only gets render, which takes
                // the position directly.
                trail.update((float) sx, (float) sy, now);
                cursorFx.update((float) sx, (float) sy, now);
                scatter.update((float) sx, (float) sy, now);
                aura.render(graphics, (float) sx, (float) sy, now);
                trail.render(graphics, now);
                cursorFx.render(graphics, now);
                scatter.render(graphics, now);
            } catch (Exception ignored) {}
        });

        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // add returns false for a screen already in the set, which stops duplicate listeners.
            if (!hooked.add(screen)) return;

            ScreenEvents.afterRender(screen).register((scr, graphics, mx, my, tick) -> {
                if (!shouldRender(scr)) return;
                try {
                    class_310 mc = class_310.method_1551();
                    if (mc.method_22683().method_4480() <= 0) return;
                    // The x value is scaled by method_4486 over method_4480. Example: 1000 * 960 /
                    // 1920 = 500. The guard above keeps that divisor above zero.
                    double sx = mc.field_1729.method_1603()
                                * mc.method_22683().method_4486()
                                / mc.method_22683().method_4480();
                    double sy = mc.field_1729.method_1604()
                                * mc.method_22683().method_4502()
                                / mc.method_22683().method_4507();
                    long now = System.currentTimeMillis();
                    trail.update((float) sx, (float) sy, now);
                    cursorFx.update((float) sx, (float) sy, now);
                    scatter.update((float) sx, (float) sy, now);
                    aura.render(graphics, (float) sx, (float) sy, now);
                    trail.render(graphics, now);
                    cursorFx.render(graphics, now);
                    scatter.render(graphics, now);
                } catch (Exception ignored) {}
            });

            // Effects are cleared only when in-game effects are off, because otherwise the HUD
            // path keeps animating the same shared objects after the screen closes.
            ScreenEvents.remove(screen).register(scr -> {
                // Clear effects when the screen closes unless they continue in-game
                if (!Config.inGameEffects) {
                    trail.clear();
                    cursorFx.clear();
                    scatter.clear();
                    aura.clear();
                }
                // Restore the normal cursor
                try {
                    // The value from method_4490 is passed to GLFW as the window handle. Any
                    // failure here is ignored.
                    long win = class_310.method_1551().method_22683().method_4490();
                    GLFW.glfwSetInputMode(win, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
                } catch (Exception ignored) {}
            });
        });
    }

    private static boolean shouldRender(class_437 screen) {
        // A null screen is treated like in-game rendering and follows inGameEffects.
        if (screen == null) return Config.inGameEffects;

        // ——— Context exclusions (typing, dragging) ———
        if (Config.hideWhileTyping) {
            // The typing and dragging exclusions run before the category checks, so they win even
            // when a category toggle is on.
            String cn = screen.getClass().getName();
            // Minecraft's own screens are matched by type, as a release build renames them. Other
            // screens match on class-name substrings, so any class whose name contains these
            // strings is caught too.
            if (screen instanceof class_408 || screen instanceof class_463 || screen instanceof class_7743
                    || cn.contains("ChatScreen") || cn.contains("CommandBlock") || cn.contains("SignEdit"))
                return false;
            // Also hides effects when method_25399 on the screen returns a class_342, whatever the
            // screen type.
            if (screen.method_25399() instanceof class_342) return false;
        }
        if (Config.hideWhileDragging) {
            class_310 mc = class_310.method_1551();
            // Hides effects whenever method_34255 on field_7512 reports a non-empty result through
            // method_7960.
            if (mc.field_1724 != null && !mc.field_1724.field_7512.method_34255().method_7960())
                return false;
        }

        // ——— Per-category checks ———
        // ConfigScreen has its own toggle, independent of showInGUI
        if (screen instanceof ConfigScreen) return Config.showInCursorVisualsMenu;

        // Checks run in order and the first match wins, so a name containing both "TitleScreen"
        // and "nventory" is handled by showInMainMenu.
        String n = screen.getClass().getName();
        if (screen instanceof class_442 || n.contains("TitleScreen")) return Config.showInMainMenu;
        if (screen instanceof class_433 || n.contains("PauseScreen") || n.contains("GameMenuScreen")) return Config.showInPause;
        if (screen instanceof class_408 || n.contains("ChatScreen")) return Config.showInChat;
        // Minecraft's inventory and container screens by type; for other screens partial words
        // catch both capitalisations, e.g. "Inventory" and "inventory".
        if (screen instanceof class_465 || n.contains("nventory") || n.contains("ontainer") || n.contains("hest"))
                                                        return Config.showInInventory;
        // Any screen matching none of the checks above falls back to showInGUI.
        return Config.showInGUI;
    }
}
