/*
 * Checks what starting the mod registers, how settings and preset slots go through the config
 * file, and the hue helpers. ConfigIO.save writes the Config fields and slots, Game.fresh() resets
 * them in memory, and ConfigIO.load reads them back. Any value that returns after fresh()
 * therefore came from the file.
 */
package com.velviro.cursorvisuals;

import static com.velviro.cursorvisuals.Game.CONFIG;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_11908;
import net.minecraft.class_304;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StartAndSettingsTest {
    @BeforeEach
    void fresh() throws Exception { Game.fresh(); }

    @Test
    void startRegistersTheKeysListenersAndEffects() {
        // Only the open key starts bound, to 344; the others report unbound. Each of the four
        // events has exactly one listener.
        for (class_304 k : Game.keys()) assertNotNull(k);
        assertTrue(CursorVisualsKeys.openKey.method_1417(new class_11908(344)));
        for (int i = 1; i < Game.keys().length; i++) assertTrue(Game.keys()[i].method_1415());
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners().size());
        assertEquals(1, HudRenderCallback.EVENT.listeners().size());
        assertEquals(1, ScreenEvents.AFTER_INIT.listeners().size());
        assertEquals(1, AttackEntityCallback.EVENT.listeners().size());
        assertNotNull(CursorFX.INSTANCE);
        assertNotNull(ParticleFX.INSTANCE);
    }

    @Test
    void settingsAndSavedSlotsSurviveARestart() throws Exception {
        Config.trailStyle = 2; Config.sparkStyle = 4; Config.sparkSpeed = 2f; Config.sparkSize = 3f;
        Config.scatterType = 6; Config.scatterSpeed = 1.5f; Config.scatterSize = 2.5f; Config.fireworksEnabled = true;
        Config.fireworkHues = new float[]{0.1f, 0.2f, 0.3f}; Config.fireworkBursts = 3; Config.rgbEnabled = true;
        Config.critHue = 0.7f;
        // Slot 1 stores the whole set above before the save. After fresh() and load the top-level
        // values return, and applying slot 1 over trailStyle 0 restores every field, while slot 0
        // stays unsaved.
        Config.presets[1].saveFrom();
        ConfigIO.save();
        Game.fresh();
        ConfigIO.load();
        assertEquals(0.7f, Config.critHue);
        assertEquals(6, Config.scatterType);
        Config.trailStyle = 0;
        Config.presets[1].apply();
        assertEquals(2, Config.trailStyle);
        assertEquals(4, Config.sparkStyle);
        assertEquals(2f, Config.sparkSpeed);
        assertEquals(3f, Config.sparkSize);
        assertEquals(1.5f, Config.scatterSpeed);
        assertEquals(2.5f, Config.scatterSize);
        assertTrue(Config.fireworksEnabled);
        assertArrayEquals(new float[]{0.1f, 0.2f, 0.3f}, Config.fireworkHues);
        assertEquals(3, Config.fireworkBursts);
        assertTrue(Config.rgbEnabled);
        assertFalse(Config.presets[0].saved);
    }

    @Test
    void loadKeepsWhatTheFileLacksAndSkipsABadPreset() throws Exception {
        Files.deleteIfExists(CONFIG);
        Config.trailSize = 3f;
        // With no file present, load leaves the values in memory as they are.
        ConfigIO.load();
        assertEquals(3f, Config.trailSize);

        // The file sets trailSize and omits auraHue, so 0.2 is kept. scatterType 5.7 ends as 1,
        // and a one-hue array replaces only the first of the three hues. In the presets, the first
        // entry loads with its scatterType 7 read as 1, and the bare 7 is skipped. The third entry
        // still lands in slot 2, so a bad entry does not shift later ones.
        Files.writeString(CONFIG, "{\"trailSize\": 2, \"scatterType\": 5.7, \"fireworkHues\": [0.9],"
                + " \"presets\": [{\"saved\": true, \"trailStyle\": 3, \"scatterType\": 7}, 7, {\"saved\": true}]}");
        Config.auraHue = 0.2f;
        ConfigIO.load();
        assertEquals(2f, Config.trailSize);
        assertEquals(0.2f, Config.auraHue);
        assertEquals(1, Config.scatterType);
        assertArrayEquals(new float[]{0.9f, 0.55f, 0.35f}, Config.fireworkHues);
        assertTrue(Config.presets[0].saved);
        assertEquals(3, Config.presets[0].trailStyle);
        assertEquals(1, Config.presets[0].scatterType);
        assertTrue(Config.presets[2].saved);
    }

    @Test
    void huesWrapBelowOneAndTurnGreyAboveIt() {
        // Hues wrap with period 1 below 1, so -0.25 gives the same colour as 0.75. At 1 the colour
        // is white, 1.1 gives mid grey 0.5, and 1.3 gives black.
        assertArrayEquals(new float[]{0.5f, 1f, 0f}, Config.hueToRgb(0.25f));
        assertArrayEquals(Config.hueToRgb(0.75f), Config.hueToRgb(-0.25f));
        assertArrayEquals(new float[]{1f, 1f, 1f}, Config.hueToRgb(1f));
        assertArrayEquals(new float[]{0.5f, 0.5f, 0.5f}, Config.hueToRgb(1.1f), 1e-5f);
        assertArrayEquals(new float[]{0f, 0f, 0f}, Config.hueToRgb(1.3f));
    }

    @Test
    void rainbowIgnoresTheBaseHueAndRunsAtItsSpeed() {
        // With rainbow off, the base hue is returned and the offset is ignored. With rainbow on at
        // speed 0, the base 0.4 is dropped: the hue is 0, plus the offset 0.25.
        assertEquals(0.4f, Config.currentHueOff(0.4f, 0.25f));
        Config.rgbEnabled = true;
        Config.rainbowSpeed = 0f;
        assertEquals(0f, Config.currentHue(0.4f));
        assertEquals(0.25f, Config.currentHueOff(0.4f, 0.25f), 1e-6f);
    }

    @Test
    void anUnsavedSlotAppliesNothingAndASlotKeepsItsOwnHues() {
        Config.trailStyle = 3;
        // Applying an unsaved slot leaves trailStyle at 3. saveFrom and apply copy the firework
        // hue array in both directions, so later edits to Config.fireworkHues leave the slot's 0
        // and 0.55 as saved.
        Config.presets[0].apply();
        assertEquals(3, Config.trailStyle);
        Config.presets[0].saveFrom();
        Config.fireworkHues[0] = 0.9f;
        assertEquals(0f, Config.presets[0].fireworkHues[0]);
        Config.presets[0].apply();
        Config.fireworkHues[1] = 0.9f;
        assertEquals(0.55f, Config.presets[0].fireworkHues[1]);
    }
}
