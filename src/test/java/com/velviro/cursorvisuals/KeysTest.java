/*
 * Checks the mod's key bindings and menu sounds through host commands. Game.press binds a key and
 * presses it with no screen open, while run("key ...") sends the key to the open screen if there
 * is one. Tests read Config fields, the config file, the current screen name and the sounds the
 * host recorded.
 */
package com.velviro.cursorvisuals;

import static com.velviro.cursorvisuals.Game.CONFIG;
import static com.velviro.cursorvisuals.Game.MC;
import static com.velviro.cursorvisuals.Game.played;
import static com.velviro.cursorvisuals.Game.press;
import static com.velviro.cursorvisuals.Game.run;
import static com.velviro.cursorvisuals.Game.screenName;
import static org.junit.jupiter.api.Assertions.*;

import host.VanillaScreens;

import java.nio.file.Files;
import java.util.Set;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KeysTest {
    @BeforeEach
    void fresh() throws Exception { Game.fresh(); }

    @Test
    void openKeyOpensTheMenuAndClosingReturnsToTheParentAndSaves() throws Exception {
        // The close click at (1045, 110) falls just inside the top-right corner of the window,
        // which spans x 210 to 1070 from y 90. The file is deleted first, so its existence
        // afterwards shows that closing saved it.
        Game.openConfig(0);
        assertEquals("ConfigScreen", screenName());
        assertTrue(played("opengui"));
        Files.deleteIfExists(CONFIG);
        run("click 1045 110");
        assertEquals("none", screenName());
        assertTrue(played("closegui"));
        assertTrue(Files.exists(CONFIG));

        // Escape on a ConfigScreen built over an options screen returns to that parent instead of
        // leaving no screen.
        MC.method_1507(new ConfigScreen(new VanillaScreens.OptionsScreen()));
        run("key 256");
        assertEquals("OptionsScreen", screenName());
    }

    @Test
    void toggleKeysFlipTheirEffectAndAreDroppedWhileTheMenuIsOpen() throws Exception {
        Files.deleteIfExists(CONFIG);
        // The trail starts on and the aura and sparks start off, so each press shows its flip. The
        // first press also writes the config file.
        press(CursorVisualsKeys.toggleTrailKey, 84);
        assertFalse(Config.trailEnabled);
        assertTrue(Files.exists(CONFIG));
        press(CursorVisualsKeys.toggleAuraKey, 85);
        assertTrue(Config.auraEnabled);
        press(CursorVisualsKeys.toggleSparksKey, 86);
        assertTrue(Config.cursorFxEnabled);
        Config.scatterType = 6;
        // Scatter goes to 0, and the second press restores the 6 it held before, not the value 1
        // that fresh() stores.
        press(CursorVisualsKeys.toggleScatterKey, 87);
        assertEquals(0, Config.scatterType);
        run("key 87", "tick");
        assertEquals(6, Config.scatterType);

        Game.openConfig(0);
        // The binding is pressed directly while the menu is open. After a tick, escape and another
        // tick the trail is still off, so that press was dropped.
        class_304.method_1420(new class_3675.class_306(84));
        run("tick", "key 256", "tick");
        assertFalse(Config.trailEnabled);
    }

    @Test
    void toggleAllTurnsEverythingOffThenBackOnWithTheScatterType() throws Exception {
        Config.scatterType = 8;
        // Toggling all again turns everything back on, including the aura and sparks that started
        // off, and restores scatter 8.
        press(CursorVisualsKeys.toggleAllKey, 88);
        assertFalse(Config.trailEnabled || Config.auraEnabled || Config.cursorFxEnabled);
        assertEquals(0, Config.scatterType);
        run("key 88", "tick");
        assertTrue(Config.trailEnabled && Config.auraEnabled && Config.cursorFxEnabled);
        assertEquals(8, Config.scatterType);
    }

    @Test
    void cycleAppliesTheNextSavedSlotAndWraps() throws Exception {
        // With no slot saved, cycling leaves trailStyle at 0. After slots 0 and 2 are saved, three
        // presses visit both in some order and the third repeats the first, skipping empty slot 1
        // and wrapping.
        press(CursorVisualsKeys.cyclePresetKey, 67);
        assertEquals(0, Config.trailStyle);
        Config.trailStyle = 2;
        Config.presets[0].saveFrom();
        Config.trailStyle = 5;
        Config.presets[2].saveFrom();
        int[] seen = new int[3];
        for (int i = 0; i < 3; i++) {
            run("key 67", "tick");
            seen[i] = Config.trailStyle;
        }
        assertEquals(Set.of(2, 5), Set.of(seen[0], seen[1]));
        assertEquals(seen[0], seen[2]);
    }

    @Test
    void toggleKeysActThroughTheOpenMenu() throws Exception {
        // Keys sent to the open menu still toggle the aura, scatter and everything at once, and
        // the menu stays open.
        CursorVisualsKeys.toggleAuraKey.method_1422(new class_3675.class_306(85));
        CursorVisualsKeys.toggleScatterKey.method_1422(new class_3675.class_306(87));
        CursorVisualsKeys.toggleAllKey.method_1422(new class_3675.class_306(88));
        Game.openConfig(0);
        Config.scatterType = 6;
        run("key 85");
        assertTrue(Config.auraEnabled);
        run("key 87");
        assertEquals(0, Config.scatterType);
        run("key 87");
        assertEquals(6, Config.scatterType);
        run("key 88");
        assertFalse(Config.trailEnabled || Config.auraEnabled || Config.cursorFxEnabled);
        assertEquals(0, Config.scatterType);
        run("key 88");
        assertTrue(Config.trailEnabled && Config.auraEnabled && Config.cursorFxEnabled);
        assertEquals(6, Config.scatterType);
        assertEquals("ConfigScreen", screenName());
    }

    @Test
    void soundsPlayOnlyWhileTheyAreOn() throws Exception {
        Game.openConfig(0);
        // Page 1, the trail toggle off and then on, then escape: each step plays its sound.
        // fresh() empties the record, so with sounds off the same steps must leave it empty.
        run("click 280 175", "click 400 200", "click 400 200", "key 256");
        for (String s : new String[]{"opengui", "click", "disable", "enable", "closegui"}) assertTrue(played(s), s);

        Game.fresh();
        Config.soundsEnabled = false;
        Game.openConfig(0);
        run("click 280 175", "click 400 200", "key 256");
        assertTrue(MC.method_1483().played.isEmpty());
    }
}
