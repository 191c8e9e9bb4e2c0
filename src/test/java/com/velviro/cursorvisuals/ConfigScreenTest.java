/*
 * Drives the config screen through the host's click, drag, scroll and key commands and checks the
 * Config fields and key bindings that each widget writes. Each test starts from Game.fresh().
 * openConfig picks a sidebar page by clicking x 280 at y 147 + 28 × category, so page 6 is y 315
 * and page 10 is y 427.
 */
package com.velviro.cursorvisuals;

import static com.velviro.cursorvisuals.Game.GAME_DIR;
import static com.velviro.cursorvisuals.Game.MC;
import static com.velviro.cursorvisuals.Game.openConfig;
import static com.velviro.cursorvisuals.Game.run;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import net.minecraft.class_11908;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Clicks at GUI 1280 x 720: the window is 860 x 540 at (210, 90), cards in two columns from x 360 and 710. */
class ConfigScreenTest {
    @BeforeEach
    void fresh() throws Exception { Game.fresh(); }

    @Test
    void sidebarSwitchesPagesAndReopensOnTheLastOne() throws Exception {
        openConfig(1);
        // Page 1's first card, at (400, 200), toggles the trail, which is on after fresh().
        run("click 400 200");
        assertFalse(Config.trailEnabled);
        // Escape (256) closes the menu, and right shift (344) plus a tick reopens it with no
        // sidebar click. The same card turning the trail back on shows that the menu came back on
        // page 1.
        run("key 256", "key 344", "tick", "click 400 200");
        assertTrue(Config.trailEnabled);
    }

    @Test
    void wheelScrollsALongPage() throws Exception {
        // At GUI scale 2 the window is 640 x 360, so these coordinates do not match the 1280 x 720
        // layout in the class comment.
        run("size 1280 720 2", "key 344", "tick", "click 100 240", "frames 1", "scroll 300 200 -10");
        // Frames are drawn between the scroll and the click, so the click at (250, 220) lands on
        // the page as it is rendered after the scroll.
        for (int i = 0; i < 30; i++) MC.method_1523();
        run("click 250 220");
        assertTrue(Config.hideWhileTyping);
        assertTrue(Config.showInChat);
    }

    @Test
    void sliderFollowsAClickAndADrag() throws Exception {
        openConfig(1);
        // A click on the bar sets the value from the click point: x 531 gives 2.125.
        run("click 531 290");
        assertEquals(2.125f, Config.trailSize, 1e-3f);
        // The drag carries the value on to x 300, where exactly 0.25 is expected, with no
        // tolerance.
        run("drag 300 290");
        assertEquals(0.25f, Config.trailSize);
    }

    @Test
    void dropdownPicksTheRowClickedAndTheScatterPageRebuilds() throws Exception {
        openConfig(1);
        // The first click opens the right-column dropdown, and the second, 79 below it, picks the
        // row for style 2.
        run("click 800 200", "click 800 279");
        assertEquals(2, Config.trailStyle);
        // y 259 is sidebar page 4, since (259 − 147) / 28 = 4; there the first card's dropdown
        // sets scatterType 6.
        run("click 280 259", "click 400 200", "click 400 345");
        assertEquals(6, Config.scatterType);
        // This slider is clicked after the type change, so it comes from the page as rebuilt for
        // type 6.
        run("click 881 230");
        assertEquals(2.125f, Config.scatterFreq, 1e-3f);
    }

    @Test
    void anOpenDropdownTakesTheNextClick() throws Exception {
        openConfig(1);
        // While the dropdown is open, this click on the toggle is used up and the trail stays on.
        // Only the next click reaches the toggle.
        run("click 800 200", "click 400 200");
        assertTrue(Config.trailEnabled);
        run("click 400 200");
        assertFalse(Config.trailEnabled);
    }

    @Test
    void colourCardSetsTheHueOnlyFromItsBar() throws Exception {
        openConfig(6);
        // On page 6, a click on the card at (670, 328) and then one on its bar at x 531 set the
        // hue to 0.6.
        run("click 670 328", "click 531 355");
        assertEquals(0.6f, Config.trailHue, 1e-3f);
        // With effects off in this menu the frame holds only UI, so the green read here is the
        // bar's own. The mean of the pixels two either side of x 531 should be about 0.4 × 255 =
        // 102, within 6.
        Config.showInCursorVisualsMenu = false;
        java.awt.image.BufferedImage f = MC.method_1523();
        assertEquals(0.4f * 255, ((f.getRGB(529, 355) >> 8 & 0xFF) + (f.getRGB(533, 355) >> 8 & 0xFF)) / 2f, 6);
        run("drag 700 355", "release 700 355");
        assertEquals(1.2f, Config.trailHue, 1e-3f);
        // A press at (400, 295), off the bar, followed by a drag leaves the hue at 1.2.
        run("click 400 295", "drag 374 295");
        assertEquals(1.2f, Config.trailHue, 1e-3f);
    }

    @Test
    void critStyleTogglesActAsRadioButtons() throws Exception {
        openConfig(5);
        // A second click on the style already on leaves it on, as a radio button does. The card at
        // (400, 452) then selects style 2.
        run("click 800 400");
        assertEquals(1, Config.critStyle);
        run("click 800 400");
        assertEquals(1, Config.critStyle);
        run("click 400 452");
        assertEquals(2, Config.critStyle);
    }

    @Test
    void keyBindCardCapturesAKeyThatThenWorks() throws Exception {
        openConfig(9);
        // On page 9, key 84 sent after these clicks becomes the toggle-trail binding while the
        // open key stays on 344, and options.txt records it.
        run("click 400 270", "click 400 200", "key 84");
        assertTrue(CursorVisualsKeys.toggleTrailKey.method_1417(new class_11908(84)));
        assertTrue(CursorVisualsKeys.openKey.method_1417(new class_11908(344)));
        assertTrue(Files.readAllLines(GAME_DIR.resolve("options.txt")).contains("key_key.cursorvisuals.toggle_trail:84"));
        // Escape closes the menu. Key 84 then goes to the bindings because no screen is open, and
        // the tick acts on it, turning the trail off.
        run("key 256", "key 84", "tick");
        assertFalse(Config.trailEnabled);

        // The menu reopens on page 9. Escape during capture keeps 84, and backspace (259) leaves
        // the key unbound.
        run("key 344", "tick", "click 400 270", "key 256");
        assertTrue(CursorVisualsKeys.toggleTrailKey.method_1417(new class_11908(84)));
        run("click 400 270", "key 259");
        assertTrue(CursorVisualsKeys.toggleTrailKey.method_1415());
    }

    @Test
    void presetsApplyAndUserSlotsSaveLoadAndClear() throws Exception {
        openConfig(10);
        // On page 10, y 210 applies a built-in preset, y 450 saves slot 0, y 470 loads it back
        // over style 4, and y 495 clears it.
        run("click 660 210");
        assertEquals(1, Config.trailStyle);
        assertEquals(1f, Config.trailHue);
        run("click 660 450");
        assertTrue(Config.presets[0].saved);
        Config.trailStyle = 4;
        run("click 660 470");
        assertEquals(1, Config.trailStyle);
        run("click 660 495");
        assertFalse(Config.presets[0].saved);
    }
}
