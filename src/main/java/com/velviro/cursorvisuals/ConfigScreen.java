/*
 * Builds and runs a settings window for cursor effects: a sidebar of eleven categories, a top bar
 * with the category title and a close button, and a scrollable pane of setting cards. Choosing a
 * category makes buildContent rebuild the card list through one build method, whose helpers each
 * append a card that reads and writes a static Config field through lambdas. Each frame, and again
 * before a click is routed, computeLayout places the cards in one or two columns, so drawing and
 * hit tests share positions. Clicks go first to an open dropdown, then the close button, the
 * sidebar and the cards, and a card that takes a press receives the drags that follow until
 * release. Changes reach disk through ConfigIO.save, some at once and all again when method_25419
 * closes the screen.
 */
package com.velviro.cursorvisuals;

import com.velviro.cursorvisuals.ui.FontHelper;
import com.velviro.cursorvisuals.ui.UiAnim;
import com.velviro.cursorvisuals.ui.UiDraw;
import com.velviro.cursorvisuals.ui.v2.CursorVisualsScreenV2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Extends class_437 and overrides its hooks for setup (method_25426), drawing (method_25394),
 * mouse press, drag, release and scroll, key press and closing (method_25419). All state is per
 * instance except lastCat, which outlives the screen.
 */
public class ConfigScreen extends class_437 {
    /**
     * Sidebar width; the content pane starts this far right of the window's left edge.
     */
    private static final int SIDE_W = 140;
    /**
     * Height of the top bar; the content pane starts this far below the window top.
     */
    private static final int TOP_H = 46;
    /**
     * Inset of cards from the pane edges, added on both sides and top and bottom when measuring
     * scroll.
     */
    private static final int CARD_PAD = 10;
    /**
     * Space between cards horizontally and vertically, and after each non-header card in the
     * builders.
     */
    private static final int CARD_GAP = 8;
    /**
     * Scrollbar width, reserved at the right of the pane together with 3 more pixels.
     */
    private static final int SB_W = 4;

    /**
     * Sidebar labels in category order; cat indexes this array, buildContent's switch and both
     * icon arrays.
     */
    private static final String[] CAT_NAMES = {
            "General", "Trail", "Aura", "Sparks",
            "Scatter", "Crit Hit", "Colors", "Visibility", "Performance", "Keybinds", "Presets"
    };
    /**
     * Icon textures in the same order as CAT_NAMES; renderCategoryIcon uses the entry with the
     * category's index.
     */
    private static final class_2960[] CAT_ICONS_TEX = {
            Rl.of("cursorvisuals", "textures/gui/icons/general.png"),
            Rl.of("cursorvisuals", "textures/gui/icons/trail.png"),
            Rl.of("cursorvisuals", "textures/gui/icons/aura.png"),
            Rl.of("cursorvisuals", "textures/gui/icons/sparks.png"),
            Rl.of("cursorvisuals", "textures/gui/icons/scatter.png"),
            Rl.of("cursorvisuals", "textures/gui/icons/crithit.png"),
            Rl.of("cursorvisuals", "textures/gui/icons/colors.png"),
            Rl.of("cursorvisuals", "textures/gui/icons/visibility.png"),
            Rl.of("cursorvisuals", "textures/gui/icons/performance.png"),
            Rl.of("cursorvisuals", "textures/gui/icons/keybinds.png"),
            Rl.of("cursorvisuals", "textures/gui/icons/presets.png"),
    };
    // Unicode fallback kept for rendering if texture missing
    private static final String[] CAT_ICONS = {
            "◆","⚡","✦","✸","⊕","★","◉","◈","⊞","⌨","✎"
    };

    /**
     * Screen restored by method_25419 when this one closes.
     */
    private final class_437 parent;
    /**
     * Static so the next ConfigScreen opens on the category last chosen; updated only by sidebar
     * clicks.
     */
    private static int lastCat = 0;
    /**
     * Clamped to the last category index in case lastCat ever exceeds the range.
     */
    private int cat = Math.min(lastCat, CAT_NAMES.length - 1);
    /**
     * Per-item hover fade for sidebar entries, driven toward 1 only for hovered items that are not
     * selected.
     */
    private final UiAnim[] catHov = new UiAnim[CAT_NAMES.length];
    /**
     * Per-item selection fade; entry 0 starts at 1 and every entry then moves toward whether it
     * equals cat.
     */
    private final UiAnim[] catSel = new UiAnim[CAT_NAMES.length];
    /**
     * Opening animation; render eases it into the backdrop fade and window scale.
     */
    private final UiAnim openAnim = new UiAnim(0.88f);
    /**
     * Page fade passed to cards as alpha; reset to 0 on category change.
     */
    private final UiAnim catAlpha = new UiAnim(1f);

    /**
     * Cards of the current category in build order; layout order and click priority follow this
     * order.
     */
    private final List<SettingCard> cards = new ArrayList<>();
    /**
     * Total height of laid-out content, written by computeLayout and used for scroll limits.
     */
    private int contentHeight = 0;
    /**
     * Scroll offset used for drawing and hit tests; it eases toward targetScrollY each frame.
     */
    private double scrollY = 0;
    /**
     * Scroll position the wheel sets, clamped to 0..maxScroll.
     */
    private double targetScrollY = 0;
    /**
     * Card that accepted the current press and receives drag events until release.
     */
    private SettingCard draggingCard = null;
    /**
     * Screen y of draggingCard captured at press time and reused for each drag.
     */
    private int draggingCardY = 0;

    /**
     * Window size from method_25426, clamped to fixed bounds.
     */
    private int winW;
    private int winH;

    /**
     * Window origin, centred on the screen.
     */
    private int wx, wy;
    /**
     * Content pane origin, width and visible height.
     */
    private int cx, cy, cw, viewH;

    /**
     * Creates one animation per sidebar item before any frame is drawn, since render ticks every
     * entry.
     */
    public ConfigScreen(class_437 parent) {
        super(class_2561.method_43470("CursorVisuals"));
        this.parent = parent;
        for (int i = 0; i < CAT_NAMES.length; i++) {
            catHov[i] = new UiAnim(0);
            catSel[i] = new UiAnim(i == 0 ? 1 : 0);
        }
    }

    @Override
    protected void method_25426() {
        // Window width is the screen width minus 80, clamped to 520..860: 1000 gives 920, capped
        // at 860, and 500 gives 420, raised to 520; height works the same with 70 and 380..540.
        winW  = Math.min(860, Math.max(520, this.field_22789 - 80));
        winH  = Math.min(540, Math.max(380, this.field_22790 - 70));
        // With width 1000 and winW 860, wx is 70; on a screen narrower than 520, wx is negative
        // and the window overhangs both sides.
        wx    = (this.field_22789 - winW) / 2;
        wy    = (this.field_22790 - winH) / 2;
        // The pane begins right of the sidebar and below the top bar; viewH at winH 540 is 494.
        cx    = wx + SIDE_W;
        cy    = wy + TOP_H;
        cw    = winW - SIDE_W;
        viewH = winH - TOP_H;
        // Rebuilding here resets scroll and closes any dropdown, so each setup shows the current
        // category from the top.
        buildContent();

        // Apply background blur
        if (!blurLoaded) {
            // Looks up a declared method named loadEffect taking a class_2960 on the runtime class
            // of field_1773 and calls it with the blur shader id. Any exception, such as the
            // method not existing on that class, is swallowed and blurLoaded stays false, so the
            // next setup tries again.
            try {
                Method m = class_310.method_1551().field_1773.getClass()
                        .getDeclaredMethod("loadEffect", class_2960.class);
                // getDeclaredMethod can return a non-public method, so access is opened before
                // invoke.
                m.setAccessible(true);
                m.invoke(class_310.method_1551().field_1773, Rl.parse("shaders/post/blur.json"));
                // Set only after invoke returns, so method_25419 calls shutdownEffect just when
                // loadEffect went through.
                blurLoaded = true;
            } catch (Exception e) { /* shader not available, skip blur */ }
        }
    }

    /**
     * Anything tied to the old card list is reset before building: draggingCard and openDropdown
     * would otherwise point at discarded cards, and the scroll offset would belong to another
     * content height.
     */
    private void buildContent() {
        cards.clear(); scrollY = 0; targetScrollY = 0; draggingCard = null; contentHeight = 0;
        openDropdown = null;
        int y = 0;
        // Each build method threads a running y through its helpers and returns the final value;
        // Presets, index 10, is the default branch.
        y = switch (cat) {
            case 0 -> buildGeneral(y);
            case 1 -> buildTrail(y);
            case 2 -> buildAura(y);
            case 3 -> buildSparks(y);
            case 4 -> buildScatter(y);
            case 5 -> buildCritHit(y);
            case 6 -> buildColors(y);
            case 7 -> buildVisibility(y);
            case 8 -> buildPerformance(y);
            case 9 -> buildKeybinds(y);
            default -> buildPresets(y);
        };
        // This running total is replaced by computeLayout on the next frame or click, which
        // measures the real one- or two-column placement.
        contentHeight = y;
    }

    /**
     * Most callbacks here write a Config field directly and rely on the save in method_25419;
     * effect toggles also call snd with the new state.
     */
    private int buildGeneral(int y) {
        y = sec(y, "Effects");
        // The same field is edited by the In-Game card on the Visibility page; both read it live,
        // so they always agree.
        y = tog(y,"In-Game Effects","Show effects while playing in a world (no screen open)",() -> Config.inGameEffects,() -> { Config.inGameEffects=!Config.inGameEffects; snd(Config.inGameEffects); });
        y = sld(y,"Global Opacity","Overall transparency multiplier for all effects",0.1f,1f,() -> Config.globalOpacity,v -> Config.globalOpacity=v);
        y = sld(y,"Global Scale","Overall size multiplier for all effects",0.25f,4f,() -> Config.globalScale,v -> Config.globalScale=v);
        // Does not call snd, so turning sounds on or off plays nothing itself.
        y = tog(y,"Enable Sounds","Play UI sounds (open, close, toggle)",() -> Config.soundsEnabled,() -> Config.soundsEnabled=!Config.soundsEnabled);
        y = sec(y, "In-Menu Appearance");
        y = tog(y,"Effects in CursorVisuals Menu","Show effects while this config screen is open",() -> Config.showInCursorVisualsMenu,() -> Config.showInCursorVisualsMenu=!Config.showInCursorVisualsMenu);
        y = sld(y,"UI Effect Opacity","Opacity of effects while inside any menu",0.1f,1f,() -> Config.uiEffectOpacity,v -> Config.uiEffectOpacity=v);
        return y;
    }
    private int buildTrail(int y) {
        y = sec(y, "Trail");
        y = tog(y,"Enable Trail","Draw a particle trail that follows your cursor",() -> Config.trailEnabled,() -> { Config.trailEnabled=!Config.trailEnabled; snd(Config.trailEnabled); });
        // Config.trailStyle holds the TR_NAMES index chosen in the dropdown.
        y = drop(y,"Trail Style","Visual style of the cursor trail",TR_NAMES,() -> Config.trailStyle,i -> Config.trailStyle=i);
        y = sld(y,"Trail Size","Size multiplier for trail elements",0.25f,4f,() -> Config.trailSize,v -> Config.trailSize=v);
        y = sld(y,"Trail Opacity","Transparency of the trail",0.1f,1f,() -> Config.trailOpacity,v -> Config.trailOpacity=v);
        y = sec(y, "Ghost");
        y = tog(y,"Ghost Trail","Leave a fading ghost behind the cursor",() -> Config.ghostEnabled,() -> { Config.ghostEnabled=!Config.ghostEnabled; snd(Config.ghostEnabled); });
        // Ghost life is a long in milliseconds; the slider casts through float both ways, and the
        // formatter shows seconds, so 1500 reads as 1.5s.
        y = sld(y,"Ghost Delay","How long ghost segments stay visible",300,5000,() -> (float)Config.ghostLifeMs,v -> Config.ghostLifeMs=(long)(float)v,v -> String.format("%.1fs",v/1000f));
        return y;
    }
    private int buildAura(int y) {
        y = sec(y, "Aura");
        y = tog(y,"Enable Aura","Radial glow aura that lazily follows the cursor",() -> Config.auraEnabled,() -> { Config.auraEnabled=!Config.auraEnabled; snd(Config.auraEnabled); });
        y = sld(y,"Follow Delay","Lag between cursor and aura (0=instant, 1=very slow)",0f,1f,() -> Config.auraDelay,v -> Config.auraDelay=v);
        y = sld(y,"Aura Size","Size multiplier for the aura glow",0.25f,4f,() -> Config.auraSize,v -> Config.auraSize=v);
        y = sld(y,"Aura Opacity","Transparency of the aura",0.1f,1f,() -> Config.auraOpacity,v -> Config.auraOpacity=v);
        return y;
    }
    private int buildSparks(int y) {
        y = sec(y, "Sparks");
        y = tog(y,"Enable Sparks","Emit particle sparks while the cursor is moving",() -> Config.cursorFxEnabled,() -> { Config.cursorFxEnabled=!Config.cursorFxEnabled; snd(Config.cursorFxEnabled); });
        y = drop(y,"Spark Style","Shape of each emitted spark",SP_NAMES,() -> Config.sparkStyle,i -> Config.sparkStyle=i);
        y = sld(y,"Spawn Rate","Emission frequency multiplier",0.25f,4f,() -> Config.staticFreq,v -> Config.staticFreq=v);
        y = sld(y,"Particle Count","Sparks per emission burst",1,8,() -> (float)Config.staticCount,v -> Config.staticCount=Math.round(v),v -> String.valueOf(Math.round(v)));
        y = sld(y,"Range","Max travel distance from cursor",10f,80f,() -> Config.staticRange,v -> Config.staticRange=v);
        y = sld(y,"Motion Speed","Outward velocity multiplier",0.25f,4f,() -> Config.sparkSpeed,v -> Config.sparkSpeed=v);
        y = sld(y,"Particle Size","Visual size of each spark",0.25f,4f,() -> Config.sparkSize,v -> Config.sparkSize=v);
        return y;
    }

    /**
     * SC_NAMES and SC_IDS are parallel: the dropdown index picks a name and SC_IDS gives the id
     * stored in Config.scatterType. The ids skip 5 and 7, so past Streaks the id differs from the
     * index; Fireflies is index 5 but id 6.
     */
    private static final String[] SC_NAMES = {"Off","Stars","Dots","Hearts","Streaks","Fireflies","Snow","Blood"};
    private static final int[] SC_IDS      = {0,1,2,3,4,6,8,9};
    /**
     * Indexed directly by Config.trailStyle and Config.sparkStyle.
     */
    private static final String[] TR_NAMES = {"Lightning","Solid","Ribbon","Dots","Sparkle","Blood"};
    private static final String[] SP_NAMES = {"Dots","Stars","Streaks","Snow","Hearts","Blood"};

    /**
     * Order matches the critStyle numbers 0..7 used by the Styles toggles below.
     */
    private static final String[] CRIT_NAMES = {"Stars","Pulse","Ripple","Lightning","Streaks","Hearts","Snow","Blood"};

    /**
     * Unlike most pages, every control here saves at once through ConfigIO.save.
     */
    private int buildCritHit(int y) {
        y = sec(y, "Crit Hit Style");
        // The getter clamps critStyle to 0..7 for display, so an out-of-range stored value shows
        // as the nearest end.
        y = drop(y,"Crit Style","Visual effect shown when you land a critical hit",
                CRIT_NAMES, () -> Math.max(0, Math.min(7, Config.critStyle)), i -> {
                    // setCritStyle assigns and saves again, then plays the enable sound and clears
                    // CursorFX.INSTANCE when present.
                    Config.critStyle = i; ConfigIO.save(); setCritStyle(i);
                });
        y = sec(y, "Crit Settings");
        // %.1fx rounds only the label, so 1.25 shows as 1.3x while the stored value keeps full
        // precision.
        y = sld(y,"Ring Range","How far the rings expand outward",0.3f,3f,
                () -> Config.critRingRange, v -> { Config.critRingRange = v; ConfigIO.save(); },
                v -> String.format("%.1fx",v));
        y = sld(y,"Crit Size","Particle and ring size for all crit effects",0.25f,3f,
                () -> Config.critSize, v -> { Config.critSize = v; ConfigIO.save(); },
                v -> String.format("%.1fx",v));
        // These eight toggles act as radio buttons: each is on only while critStyle equals its
        // number, and clicking always selects it, so clicking the one already on leaves it on.
        y = sec(y, "Styles");
        y = tog(y,"Stars","Star arcs burst outward from the crosshair",   () -> Config.critStyle==0, () -> setCritStyle(0));
        y = tog(y,"Pulse","Two concentric rings expand and fade",         () -> Config.critStyle==1, () -> setCritStyle(1));
        y = tog(y,"Ripple","Three staggered rings at different delays",   () -> Config.critStyle==2, () -> setCritStyle(2));
        y = tog(y,"Lightning","Fast ring with six electric bolt arms",    () -> Config.critStyle==3, () -> setCritStyle(3));
        y = tog(y,"Streaks","Eight elongated flares shoot outward",       () -> Config.critStyle==4, () -> setCritStyle(4));
        y = tog(y,"Hearts","Pixel-art hearts burst outward",              () -> Config.critStyle==5, () -> setCritStyle(5));
        y = tog(y,"Snow","Snowflakes spiral outward on impact",           () -> Config.critStyle==6, () -> setCritStyle(6));
        y = tog(y,"Blood","Pixel-art blood drops splatter outward",       () -> Config.critStyle==7, () -> setCritStyle(7));
        return y;
    }

    /**
     * Static because it touches only static Config, ConfigIO and CursorFX state.
     */
    private static void setCritStyle(int s) {
        Config.critStyle = s;
        ConfigIO.save();
        // Always plays the enable sound when sounds are on, whichever style is picked.
        snd(true);
        if (CursorFX.INSTANCE != null) CursorFX.INSTANCE.clear();
    }

    /**
     * The card list depends on Config: the sliders exist only while scatterType is above 0, and
     * Burst Count only while fireworks are also on. Callbacks that change either condition call
     * buildContent so the cards match, which also returns the scroll to the top.
     */
    private int buildScatter(int y) {
        y = sec(y, "Scatter Particles");
        // scIdx supplies the index; the setter maps it back through SC_IDS, so choosing Fireflies
        // (index 5) stores 6.
        y = drop(y,"Particle Type","Ambient particles that drift near the cursor",SC_NAMES,this::scIdx,i -> { Config.scatterType=SC_IDS[i]; buildContent(); });
        if (Config.scatterType > 0) {
            y = sld(y,"Spawn Rate","How often new particles appear",0.25f,4f,() -> Config.scatterFreq,v -> Config.scatterFreq=v);
            y = sld(y,"Spread","How far particles drift from cursor",50f,600f,() -> Config.scatterRange,v -> Config.scatterRange=v);
            y = sld(y,"Transparency","Overall opacity of scatter particles",0.1f,1f,() -> Config.scatterOpacity,v -> Config.scatterOpacity=v);
            y = sld(y,"Motion Speed","Speed at which particles drift",0.25f,4f,() -> Config.scatterSpeed,v -> Config.scatterSpeed=v);
            y = sld(y,"Particle Size","Visual size of scatter particles",0.25f,4f,() -> Config.scatterSize,v -> Config.scatterSize=v);
            y = sec(y, "Fireworks");
            y = tog(y,"Fireworks Mode","Launch periodic particle burst explosions from cursor",() -> Config.fireworksEnabled,() -> { Config.fireworksEnabled=!Config.fireworksEnabled; snd(Config.fireworksEnabled); buildContent(); });
            if (Config.fireworksEnabled) {
                y = sld(y,"Burst Count","Streams per firework launch",1,5,() -> (float)Config.fireworkBursts,v -> Config.fireworkBursts=Math.round(v),v -> String.valueOf(Math.round(v)));
            }
        }
        return y;
    }
    /**
     * Colour cards have no description; their range is 0..1.2 as set by ColorCard's bar. Only Crit
     * Hit Color saves on each change, the rest on close.
     */
    private int buildColors(int y) {
        y = sec(y, "Rainbow");
        y = tog(y,"Rainbow Mode","All effects cycle through the full color spectrum",() -> Config.rgbEnabled,() -> { Config.rgbEnabled=!Config.rgbEnabled; snd(Config.rgbEnabled); });
        y = sld(y,"Rainbow Speed","How fast the color spectrum cycles",0.1f,5f,() -> Config.rainbowSpeed,v -> Config.rainbowSpeed=v);
        y = sec(y, "Individual Colors");
        y = col(y,"Trail Color",  () -> Config.trailHue,   v -> Config.trailHue=v);
        y = col(y,"Aura Color",   () -> Config.auraHue,    v -> Config.auraHue=v);
        y = col(y,"Spark Color",() -> Config.staticHue,v -> Config.staticHue=v);
        y = col(y,"Scatter Color",() -> Config.scatterHue, v -> Config.scatterHue=v);
        y = col(y,"Crit Hit Color",() -> Config.critHue,  v -> { Config.critHue=v; ConfigIO.save(); });
        return y;
    }
    /**
     * Each toggle flips one visibility flag and plays the sound for its new state.
     */
    private int buildVisibility(int y) {
        y = sec(y, "Show Effects In...");
        y = tog(y,"In-Game","While playing with no screen open",             () -> Config.inGameEffects,           () -> { Config.inGameEffects=!Config.inGameEffects;                 snd(Config.inGameEffects); });
        y = tog(y,"Menus & GUIs","While any generic GUI screen is open",     () -> Config.showInGUI,               () -> { Config.showInGUI=!Config.showInGUI;                         snd(Config.showInGUI); });
        y = tog(y,"CursorVisuals Menu","While this config screen is open",         () -> Config.showInCursorVisualsMenu, () -> { Config.showInCursorVisualsMenu=!Config.showInCursorVisualsMenu; snd(Config.showInCursorVisualsMenu); });
        y = tog(y,"Inventory","While inventory or containers are open",    () -> Config.showInInventory,         () -> { Config.showInInventory=!Config.showInInventory;             snd(Config.showInInventory); });
        y = tog(y,"Chat","While the chat box is open",                      () -> Config.showInChat,              () -> { Config.showInChat=!Config.showInChat;                       snd(Config.showInChat); });
        y = tog(y,"Pause Screen","While the game is paused",          () -> Config.showInPause,             () -> { Config.showInPause=!Config.showInPause;                     snd(Config.showInPause); });
        y = tog(y,"Main Menu","On the title / main menu screen",            () -> Config.showInMainMenu,          () -> { Config.showInMainMenu=!Config.showInMainMenu;               snd(Config.showInMainMenu); });
        y = sec(y, "Auto-Hide");
        // These two pass the inverted value to snd, so turning hiding on plays the disable sound
        // and turning it off plays the enable sound.
        y = tog(y,"Hide While Typing","Hide when typing in chat or text fields",              () -> Config.hideWhileTyping,   () -> { Config.hideWhileTyping=!Config.hideWhileTyping;     snd(!Config.hideWhileTyping); });
        y = tog(y,"Hide While Dragging","Hide when dragging an inventory item",                 () -> Config.hideWhileDragging, () -> { Config.hideWhileDragging=!Config.hideWhileDragging; snd(!Config.hideWhileDragging); });
        y = sec(y, "Opacity");
        y = sld(y,"UI Effect Opacity","Visibility of effects inside menus",0.1f,1f,() -> Config.uiEffectOpacity,v -> Config.uiEffectOpacity=v);
        return y;
    }
    /**
     * Quality Preset stores the QP_NAMES index; the integer sliders round as on the Sparks page.
     */
    private int buildPerformance(int y) {
        y = sec(y, "Quality");
        y = drop(y,"Quality Preset","Overall quality level scaling all effects",QP_NAMES,() -> Config.qualityPreset,i -> Config.qualityPreset=i);
        y = sld(y,"Max Particles","Hard cap on total visible particles",10,500,() -> (float)Config.maxParticles,v -> Config.maxParticles=Math.round(v),v -> String.valueOf(Math.round(v)));
        y = sld(y,"Max Trail Points","Maximum number of stored trail segments",20,200,() -> (float)Config.maxTrailPoints,v -> Config.maxTrailPoints=Math.round(v),v -> String.valueOf(Math.round(v)));
        y = sec(y, "Auto-Reduce");
        y = tog(y,"Auto-Reduce Below FPS","Reduce particles when FPS drops",() -> Config.autoReduceParticles,() -> Config.autoReduceParticles=!Config.autoReduceParticles);
        y = sld(y,"FPS Threshold","Trigger auto-reduce below this FPS",10,120,() -> (float)Config.fpsThreshold,v -> Config.fpsThreshold=Math.round(v),v -> String.valueOf(Math.round(v)));
        y = sec(y, "Render");
        y = tog(y,"Simple Render Mode","Simpler rendering pipeline for better perf",() -> Config.simpleRenderMode,() -> Config.simpleRenderMode=!Config.simpleRenderMode);
        y = tog(y,"Disable Glow Below FPS","Turn off aura/glow when FPS is low",() -> Config.disableGlowBelowFps,() -> Config.disableGlowBelowFps=!Config.disableGlowBelowFps);
        return y;
    }
    /**
     * Each card keeps the CursorVisualsKeys field it got at build time; a null one shows a dash
     * and ignores clicks.
     */
    private int buildKeybinds(int y) {
        y = sec(y, "Keybinds  —  click a key chip to rebind");
        y = bind(y,"Open Menu",CursorVisualsKeys.openKey);
        y = bind(y,"Toggle All Effects", CursorVisualsKeys.toggleAllKey);
        y = bind(y,"Toggle Trail",CursorVisualsKeys.toggleTrailKey);
        y = bind(y,"Toggle Aura",CursorVisualsKeys.toggleAuraKey);
        y = bind(y,"Toggle Sparks",CursorVisualsKeys.toggleSparksKey);
        y = bind(y,"Toggle Scatter",CursorVisualsKeys.toggleScatterKey);
        y = bind(y,"Cycle Preset",CursorVisualsKeys.cyclePresetKey);
        return y;
    }
    /**
     * Built-in cards pass a name matching one of applyPreset's cases; one user slot card is added
     * per entry of Config.presets, so the slot count follows that array's length.
     */
    private int buildPresets(int y) {
        y = sec(y, "Built-In Presets");
        y = preset(y,"Minimal","White solid trail, nothing else",0xFFDDDDDD,() -> applyPreset("Minimal"));
        y = preset(y,"Electric","Cyan lightning trail + aura + sparks",0xFF00E5FF,() -> applyPreset("Electric"));
        y = preset(y,"Ember","Orange ribbon trail + warm aura + pulse FX",0xFFFF6600,() -> applyPreset("Ember"));
        y = preset(y,"Stardust","Gold sparkle trail + drifting star scatter",0xFFFFCC33,() -> applyPreset("Stardust"));
        y = preset(y,"Void","Deep purple ribbon + slow aura + ghost",0xFF8855DD,() -> applyPreset("Void"));
        y = preset(y,"Forest","Green fireflies floating around cursor",0xFF44CC66,() -> applyPreset("Forest"));
        y = sec(y, "User Slots  —  save your current configuration");
        for (int i = 0; i < Config.presets.length; i++) {
            y = userSlot(y, i, Config.presets[i]);
        }
        return y;
    }

    /**
     * The reset covers trail, ghost, aura, spark, scatter, fireworks and rainbow mode; crit,
     * visibility, performance, rainbow speed, firework burst count and sound settings keep their
     * current values. A name with no case leaves the reset state alone.
     */
    private static void applyPreset(String name) {
        // Reset all to defaults first, then apply specific overrides
        Config.trailEnabled = false; Config.ghostEnabled = false; Config.ghostLifeMs = 1000L;
        Config.trailSize = 1f; Config.trailOpacity = 1f; Config.trailStyle = 0; Config.trailHue = 0.6f;
        Config.auraEnabled = false; Config.auraDelay = 0.35f; Config.auraSize = 1f; Config.auraOpacity = 1f; Config.auraHue = 0.6f;
        Config.cursorFxEnabled = false; Config.sparkStyle = 0; Config.staticFreq = 1f; Config.staticCount = 3; Config.staticRange = 26f; Config.sparkSpeed = 1f; Config.sparkSize = 1f; Config.staticHue = 0.55f;
        Config.scatterType = 0; Config.scatterFreq = 1f; Config.scatterRange = 120f; Config.scatterOpacity = 1f; Config.scatterSpeed = 1f; Config.scatterSize = 1f; Config.scatterHue = 0f;
        Config.fireworksEnabled = false; Config.rgbEnabled = false;

        switch (name) {
            // Trail style 1 is Solid in TR_NAMES; sparks and scatter stay off from the reset.
            case "Minimal" -> {
                Config.trailEnabled = true; Config.trailStyle = 1; Config.trailSize = .7f; Config.trailOpacity = .92f; Config.trailHue = 1f;
                Config.ghostEnabled = true; Config.ghostLifeMs = 750L;
                Config.auraEnabled = true; Config.auraDelay = .5f; Config.auraSize = 1.1f; Config.auraOpacity = .28f; Config.auraHue = 1f;
            }
            // Each coloured preset sets one hue h on trail, sparks, scatter and aura; scatterType
            // values are SC_IDS ids, so 4 here is Streaks.
            case "Electric" -> {
                float h = 0.5f;
                Config.trailEnabled = true; Config.trailStyle = 0; Config.trailSize = .8f; Config.trailOpacity = 1f; Config.trailHue = h;
                Config.cursorFxEnabled = true; Config.sparkStyle = 2; Config.staticFreq = 1.08f; Config.staticCount = 4; Config.staticRange = 80f; Config.sparkSpeed = 2.6f; Config.sparkSize = 1f; Config.staticHue = h;
                Config.scatterType = 4; Config.scatterFreq = 2f; Config.scatterRange = 190f; Config.scatterOpacity = 0.65f; Config.scatterSpeed = 2.2f; Config.scatterSize = 0.85f; Config.scatterHue = h;
                Config.auraEnabled = true; Config.auraDelay = .08f; Config.auraSize = 1.6f; Config.auraOpacity = .88f; Config.auraHue = h;
            }
            case "Ember" -> {
                float h = 0.055f;
                Config.trailEnabled = true; Config.trailStyle = 2; Config.trailSize = 2.3f; Config.trailOpacity = .95f; Config.trailHue = h;
                Config.cursorFxEnabled = true; Config.sparkStyle = 0; Config.staticFreq = 3.2f; Config.staticCount = 5; Config.staticRange = 48f; Config.sparkSpeed = 1.9f; Config.sparkSize = 0.72f; Config.staticHue = h;
                Config.scatterType = 2; Config.scatterFreq = 1.8f; Config.scatterRange = 260f; Config.scatterOpacity = .60f; Config.scatterSpeed = 0.75f; Config.scatterSize = 0.8f; Config.scatterHue = h;
                Config.auraEnabled = true; Config.auraDelay = .60f; Config.auraSize = 3f; Config.auraOpacity = .60f; Config.auraHue = h;
            }
            case "Stardust" -> {
                float h = 0.13f;
                Config.trailEnabled = true; Config.trailStyle = 4; Config.trailSize = 1.35f; Config.trailOpacity = 1f; Config.trailHue = h;
                Config.cursorFxEnabled = true; Config.sparkStyle = 1; Config.staticFreq = 2.2f; Config.staticCount = 3; Config.staticRange = 55f; Config.sparkSpeed = 0.85f; Config.sparkSize = 1.15f; Config.staticHue = h;
                Config.scatterType = 1; Config.scatterFreq = 2.2f; Config.scatterRange = 420f; Config.scatterOpacity = .78f; Config.scatterSpeed = 0.55f; Config.scatterSize = 1.45f; Config.scatterHue = h;
                Config.auraEnabled = true; Config.auraDelay = .55f; Config.auraSize = 2.6f; Config.auraOpacity = .55f; Config.auraHue = h;
            }
            case "Void" -> {
                float h = 0.76f;
                Config.trailEnabled = true; Config.trailStyle = 2; Config.trailSize = 2.8f; Config.trailOpacity = .88f; Config.trailHue = h;
                Config.ghostEnabled = true; Config.ghostLifeMs = 3000L;
                Config.cursorFxEnabled = true; Config.sparkStyle = 1; Config.staticFreq = .55f; Config.staticCount = 2; Config.staticRange = 38f; Config.sparkSpeed = .45f; Config.sparkSize = 1.1f; Config.staticHue = h;
                Config.scatterType = 2; Config.scatterFreq = .75f; Config.scatterRange = 170f; Config.scatterOpacity = .50f; Config.scatterSpeed = .35f; Config.scatterSize = .85f; Config.scatterHue = h;
                Config.auraEnabled = true; Config.auraDelay = .75f; Config.auraSize = 4f; Config.auraOpacity = .62f; Config.auraHue = h;
            }
            case "Forest" -> {
                float h = 0.295f;
                Config.trailEnabled = true; Config.trailStyle = 3; Config.trailSize = 1.1f; Config.trailOpacity = .88f; Config.trailHue = h;
                Config.cursorFxEnabled = true; Config.sparkStyle = 3; Config.staticFreq = 1.6f; Config.staticCount = 3; Config.staticRange = 58f; Config.sparkSpeed = .65f; Config.sparkSize = 0.95f; Config.staticHue = h;
                Config.scatterType = 6; Config.scatterFreq = 2f; Config.scatterRange = 370f; Config.scatterOpacity = .85f; Config.scatterSpeed = .50f; Config.scatterSize = 1.25f; Config.scatterHue = h;
                Config.auraEnabled = true; Config.auraDelay = .68f; Config.auraSize = 2.7f; Config.auraOpacity = .68f; Config.auraHue = h;
            }
        }
        // Presets are applied from the Presets page, whose cards show no effect settings, and
        // every other page rebuilds from Config when chosen, so no rebuild is needed here.
        if (CursorFX.INSTANCE != null) CursorFX.INSTANCE.clear();
        if (ParticleFX.INSTANCE != null) ParticleFX.INSTANCE.clear();
        ConfigIO.save();
    }

    /**
     * Index order is the value stored in Config.qualityPreset.
     */
    private static final String[] QP_NAMES = {"Low","Balanced","High","Ultra"};
    /**
     * Each helper appends one card at the running y and returns y advanced by that card type's
     * height plus CARD_GAP: a toggle at y 30 returns 30 + 44 + 8 = 82.
     */
    private int tog(int y, String label,
                    String desc, Supplier<Boolean> get, Runnable action) {
        cards.add(new TogCard(y, label, desc, get, action)); return y + 44 + CARD_GAP;
    }
    /**
     * Passes a null formatter, which makes SldCard show two decimals.
     */
    private int sld(int y, String label, String desc,
                    float min, float max, Supplier<Float> get, Consumer<Float> set) {
        return sld(y, label, desc, min, max, get, set, null);
    }
    private int sld(int y, String label, String desc,
                    float min, float max, Supplier<Float> get, Consumer<Float> set, Function<Float,String> fmt) {
        cards.add(new SldCard(y, label, desc, min, max, get, set, fmt)); return y + 64 + CARD_GAP;
    }
    private int drop(int y, String label, String desc,
                     String[] opts, Supplier<Integer> get, Consumer<Integer> set) {
        cards.add(new DropCard(y, label, desc, opts, get, set)); return y + 56 + CARD_GAP;
    }
    /**
     * Asks the card for its height, which is NORMAL_H at creation because colour cards start
     * collapsed.
     */
    private int col(int y, String label, Supplier<Float> get, Consumer<Float> set) {
        ColorCard c = new ColorCard(y, label, get, set); cards.add(c); return y + c.height() + CARD_GAP;
    }
    private int bind(int y, String label, class_304 mapping) {
        cards.add(new BindCard(y, label, mapping)); return y + 56 + CARD_GAP;
    }
    /**
     * Section headers advance by their 26-pixel height plus 4 rather than CARD_GAP.
     */
    private int sec(int y, String label) { cards.add(new SecCard(y, label)); return y + 26 + 4; }
    private int preset(int y, String name, String desc, int accent, Runnable apply) {
        cards.add(new PresetCard(y, name, desc, accent, apply)); return y + 64 + CARD_GAP;
    }
    private int userSlot(int y, int idx, Config.Preset slot) {
        cards.add(new UserSlotCard(y, idx, slot)); return y + 64 + CARD_GAP;
    }

    // Maps the stored scatter type id back to its dropdown index
    private int scIdx() {
        // An id with no entry, such as 5 or 7, falls back to index 0, Off.
        for (int i = 0; i < SC_IDS.length; i++) if (SC_IDS[i] == Config.scatterType) return i;
        return 0;
    }

    /**
     * Plays enable or disable through SoundHelper only while Config.soundsEnabled is set.
     */
    private static void snd(boolean on) {
        if (Config.soundsEnabled) SoundHelper.play(on ? "enable" : "disable");
    }

    /**
     * At most one dropdown is open: opening another collapses the previous one, and buildContent
     * drops it.
     */
    private DropCard openDropdown = null;

    /**
     * Placement of one card for the current layout: screen x, y relative to the top of content,
     * and width.
     */
    record CardLayout(SettingCard card, int x, int y, int w) {}
    private final List<CardLayout> layout = new ArrayList<>();

    /**
     * Fills rows of two half-width cards in list order; a full-width card, which is every card in
     * one-column mode and each section header, first closes a half-filled row. A row is as tall as
     * its taller card, so a toggle (44) beside a slider (64) takes 64 + 8.
     */
    private void computeLayout(int baseX, int availW) {
        layout.clear();
        int gap = CARD_GAP;
        int halfW = (availW - gap) / 2;
        // The content width is cw minus 27 and cw is winW minus 140, so two columns need winW of
        // at least 537. At winW 860, availW is 693 and halfW is (693 - 8) / 2 = 342. At the
        // minimum winW of 520, availW is 353 and every card gets a full row.
        boolean twoCol = availW >= 370;
        int col = 0;
        int rowY = 0;
        int rowH = 0;

        for (SettingCard card : cards) {
            boolean full = !twoCol || (card instanceof SecCard);

            if (full) {
                // A header after a lone left-column card ends that row and leaves the right slot
                // empty.
                if (col == 1) { rowY += rowH + gap; col = 0; rowH = 0; }
                layout.add(new CardLayout(card, baseX, rowY, availW));
                rowY += card.height() + gap;
            } else {
                int cX = col == 0 ? baseX : baseX + halfW + gap;
                layout.add(new CardLayout(card, cX, rowY, halfW));
                rowH = Math.max(rowH, card.height());
                // After the second card the row closes and y moves down by the taller card plus
                // the gap.
                if (++col >= 2) { rowY += rowH + gap; col = 0; rowH = 0; }
            }
        }
        // A last card alone in the left column still needs its row counted.
        if (col == 1) rowY += rowH + gap;
        // Ends with a trailing gap after the last row; render and scroll add CARD_PAD twice on top
        // of it.
        contentHeight = rowY;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float partial) {
        // openAnim is driven toward 1 each frame and easeOut3 shapes it into oa, which fades the
        // backdrop and grows the window toward full size.
        float oa = UiAnim.easeOut3(openAnim.tick(1f, 0.22f));
        // Fades toward 1 each frame; the value is handed to every card as its text alpha.
        float ca = catAlpha.tick(1f, 0.28f);

        // Dark backdrop (slightly transparent so the background blur shader shows through)
        g.method_25294(0, 0, this.field_22789, this.field_22790, UiDraw.mulAlpha(0xFF000000, 0.52f * oa));
        float scale = 0.94f + 0.06f * oa;
        int ocx = wx + winW / 2, ocy = wy + winH / 2;
        // Scaling happens about the window centre: translate there, scale, translate back.
        g.method_51448().pushMatrix();
        g.method_51448().translate(ocx, ocy);
        g.method_51448().scale(scale, scale);
        g.method_51448().translate(-ocx, -ocy);

        UiDraw.glass(g, wx, wy, winW, winH);
        UiDraw.sidebar(g, wx, wy, SIDE_W, winH);
        renderSidebar(g, mx, my);
        g.method_25294(cx, wy, cx + cw, wy + TOP_H, UiDraw.TOPBAR_BG);
        g.method_25294(cx, wy + TOP_H - 1, cx + cw, wy + TOP_H, UiDraw.SEP);

        FontHelper.txt(g,this.field_22793, "• " + CAT_NAMES[cat], cx + 14, wy + 19, UiDraw.ACCENT);
        // The close button is drawn 22 by 26 near the top-right corner; hover only changes its
        // colours and glyph.
        int clX = wx + winW - 32, clY = wy + 10;
        boolean clHov = mx >= clX && mx < clX + 22 && my >= clY && my < clY + 26;
        UiDraw.fillRnd(g, clX, clY, 22, 26, 5, clHov ? 0x30FF4060 : 0x15FFFFFF);
        UiDraw.border(g, clX, clY, 22, 26, 5, clHov ? 0xFFFF4060 : UiDraw.BORDER);
        g.method_25300(this.field_22793, clHov ? "§c✕" : "✕", clX + 11, clY + 9, clHov ? 0xFFFF4060 : UiDraw.TXT_MID);
        // The same content bounds are computed in method_25402, so both must change together.
        int contentX = cx + CARD_PAD;
        int contentW = cw - CARD_PAD * 2 - SB_W - 3;
        // Recomputed every frame because ColorCard heights change when expanded and cards are
        // rebuilt on some clicks.
        computeLayout(contentX, contentW);
        // Overflow of padded content over the pane: 980 pixels of content in a 494-pixel view
        // gives 980 + 20 - 494 = 506.
        double maxScroll = Math.max(0, contentHeight + CARD_PAD * 2 - viewH);

        // Each frame covers 28% of the remaining distance and snaps once within half a pixel; from
        // 0 toward 100 the frames give 28, about 48, then about 63.
        if (Math.abs(targetScrollY - scrollY) > 0.5)
            scrollY += (targetScrollY - scrollY) * 0.28;
        else scrollY = targetScrollY;

        // Limits card drawing to the content pane until method_44380, so scrolled cards are cut at
        // its edges.
        g.method_44379(cx, cy, cx + cw, wy + winH);
        for (CardLayout cl : layout) {
            // Screen y of the card after scrolling.
            int sY = cy + CARD_PAD + cl.y() - (int)scrollY;
            // Cards wholly outside the pane are skipped and do not tick their hover animation.
            if (sY + cl.card().height() < cy) continue;
            if (sY > wy + winH) continue;
            // Hover uses the card's full rectangle, which can extend under the top bar when a card
            // is partly scrolled off.
            cl.card().hx = mx; cl.card().hy = my;
            boolean hov = mx >= cl.x() && mx < cl.x() + cl.w() && my >= sY && my < sY + cl.card().height();
            cl.card().hovAnim.tick(hov ? 1f : 0f, 0.28f);
            cl.card().render(g, cl.x(), sY, cl.w(), mx, my, ca);
        }
        g.method_44380();
        // The scrollbar appears only when content overflows.
        if (maxScroll > 0) {
            int sbX = cx + cw - SB_W - 1, sbH = viewH - 4, sbY = cy + 2;
            // Thumb size is the visible fraction of padded content, at least 16: a 494 view over
            // 1000 gives 0.494, and the 490-pixel track yields a 242 thumb.
            float ratio = (float) viewH / (contentHeight + CARD_PAD * 2);
            int thumbH = Math.max(16, (int)(sbH * ratio));
            // The thumb's top moves through the free track in proportion to scrollY / maxScroll;
            // at 253 of 506 it sits (490 - 242) / 2 = 124 below the track top.
            int thumbY = sbY + (int)((sbH - thumbH) * scrollY / maxScroll);
            g.method_25294(sbX, sbY, sbX + SB_W, sbY + sbH, UiDraw.SEP);
            g.method_25294(sbX, thumbY, sbX + SB_W, thumbY + thumbH, 0x44FFFFFF);
        }
        // Drawn after clipping ends so the menu can spread past the pane, and after the cards so
        // it lies on top; its position comes from this frame's layout entry for the open card.
        if (openDropdown != null && openDropdown.expanded) {
            for (CardLayout cl : layout) {
                if (cl.card() == openDropdown) {
                    int cardY = cy + CARD_PAD + cl.y() - (int)scrollY;
                    renderDropdownMenu(g, mx, my, openDropdown, cl.x(), cardY, cl.w());
                    break;
                }
            }
        }
        // While a key is being captured, a dark layer covers the pane with its instructions;
        // method_25402 ignores pane clicks meanwhile.
        if (waitingForBind != null) {
            g.method_25294(cx, cy, cx + cw, wy + winH, 0xCC000000);
            int oy = cy + viewH / 2;
            g.method_25300(this.field_22793, "Press any key...", cx + cw / 2, oy - 14, UiDraw.ACCENT);
            g.method_25300(this.field_22793, "ESC = cancel   Backspace = clear", cx + cw / 2, oy + 4, UiDraw.TXT_MID);
        }

        // Undoes the push above; everything between, sidebar, dropdown and overlay included, was
        // scaled.
        g.method_51448().popMatrix();
    }

    /**
     * Items are 26 high with a 2-pixel gap, the same 28-pixel pitch the click handler tests, so
     * item i starts at wy + 44 + 28i.
     */
    private void renderSidebar(class_332 g, int mx, int my) {
        FontHelper.txt(g,this.field_22793, "CursorVisuals", wx + 13, wy + 12, 0xF0FFFFFF);
        g.method_25294(wx + 8, wy + 36, wx + SIDE_W - 8, wy + 37, 0x18FFFFFF);

        int listY = wy + 44;
        int itemH = 26;
        int itemW = SIDE_W - 16;
        for (int i = 0; i < CAT_NAMES.length; i++) {
            int iy = listY + i * (itemH + 2);
            boolean sel = cat == i;
            boolean hov = mx >= wx + 8 && mx < wx + 8 + itemW && my >= iy && my < iy + itemH;
            // Hover fades in only for unselected items; the selected one uses catSel instead.
            float ha = catHov[i].tick(hov && !sel ? 1 : 0, 0.30f);
            float sa = catSel[i].tick(sel ? 1 : 0, 0.22f);
            if (sa > 0.01f) {
                UiDraw.fillRnd(g, wx + 8, iy, itemW, itemH, 5, UiDraw.mulAlpha(0x35FFFFFF, sa));
                // The accent bar's height scales with sa and stays centred: at sa 0.5 it is 8
                // high, starting (26 - 8) / 2 = 9 below the item top.
                int lh = (int)(16 * sa);
                g.method_25294(wx + 8, iy + (itemH - lh) / 2, wx + 10, iy + (itemH - lh) / 2 + lh,
                        UiDraw.mulAlpha(UiDraw.ACCENT, sa));
            } else if (ha > 0.01f) {
                UiDraw.fillRnd(g, wx + 8, iy, itemW, itemH, 5, UiDraw.mulAlpha(0x15FFFFFF, ha));
            }
            int accentCol = sel ? 0xFF5F62F1 : (ha > 0.4f ? 0xFFFFFFFF : 0x77FFFFFF);
            int iconX = wx + 14;
            int iconY = iy + (itemH - 10) / 2;
            renderCategoryIcon(g, i, iconX, iconY, accentCol);
            int textX = wx + 28;
            FontHelper.txt(g, this.field_22793, CAT_NAMES[i], textX, iy + (itemH - 8) / 2, accentCol);
        }
        // Footer block pinned 32 pixels above the window bottom, with a thin line above it.
        int profY = wy + winH - 32;
        g.method_25294(wx + 8, profY - 4, wx + SIDE_W - 8, profY - 3, 0x12FFFFFF);
        UiDraw.fillRnd(g, wx + 8, profY, SIDE_W - 16, 26, 5, 0x15FFFFFF);
        FontHelper.txt(g,this.field_22793, "v1.0.0", wx + 13, profY + 5, 0x88FFFFFF);
        FontHelper.txt(g,this.field_22793, "CursorFX", wx + 13, profY + 14, 0x55FFFFFF);
    }

    /**
     * Queries the client's resource manager each frame; a found texture is drawn 10 by 10 in
     * argbColor, otherwise the CAT_ICONS glyph with the same index is drawn at the same spot.
     */
    private void renderCategoryIcon(class_332 g, int idx, int x, int y, int argbColor) {
        class_2960 tex = CAT_ICONS_TEX[idx];
        // Check texture exists, fall back to unicode if missing

        if (class_310.method_1551().method_1478().method_14486(tex).isPresent()) {
            g.method_25291(class_10799.field_56883, tex, x, y, 0, 0, 10, 10, 10, 10, argbColor);
        } else {
            g.method_51433(this.field_22793, CAT_ICONS[idx], x, y, argbColor, false);
        }
    }

    /**
     * Cleared in method_25419 after shutdownEffect, so each load is followed by at most one
     * shutdown.
     */
    private boolean blurLoaded = false;

    /**
     * Items are 20 high with 3 pixels of padding top and bottom, so the eight CRIT_NAMES make a 8
     * * 20 + 6 = 166 menu. The same sizes are repeated in method_25402, which tests these
     * rectangles.
     */
    private void renderDropdownMenu(class_332 g, int mx, int my, DropCard d,
                                    int contentX, int cardY, int contentW) {
        int itemH = 20;
        int menuH = d.opts.length * itemH + 6;
        int menuY = dropdownMenuY(d, cardY, menuH);
        UiDraw.fillRnd(g, contentX, menuY, contentW, menuH, 8, 0xF010111A);
        UiDraw.border(g, contentX, menuY, contentW, menuH, 8, UiDraw.ACCENT);
        for (int i = 0; i < d.opts.length; i++) {
            int iy = menuY + 3 + i * itemH;
            // The highlight follows the card's supplier, so it shows the stored value.
            boolean sel = d.get.get() == i;
            boolean hov = mx >= contentX + 2 && mx < contentX + contentW - 2 && my >= iy && my < iy + itemH;
            // The selected item keeps its own fill when hovered; hover shading applies only to the
            // others.
            if (sel) UiDraw.fillRnd(g, contentX + 3, iy, contentW - 6, itemH, 5, 0x301A1A3A);
            else if (hov) UiDraw.fillRnd(g, contentX + 3, iy, contentW - 6, itemH, 5, 0x28FFFFFF);
            if (sel) g.method_25294(contentX + 3, iy, contentX + 5, iy + itemH, UiDraw.ACCENT);
            int tc = sel ? UiDraw.ACCENT : UiDraw.TXT_HI;
            g.method_51433(this.field_22793, d.opts[i], contentX + 12, iy + 6, tc, false);
        }
    }

    /**
     * The menu flips above its card when it would pass the window bottom minus 6, then is clamped
     * to stay below the top bar. Drawing and clicking both place it here.
     */
    private int dropdownMenuY(DropCard d, int cardY, int menuH) {
        // Example: a 56-high card at y 400 with a 166 menu would span 456 to 622; if the window
        // ends at 590, 622 passes 584, so the menu moves up to 400 - 166 = 234.
        int menuY = cardY + d.height();
        if (menuY + menuH > wy + winH - 6) menuY = cardY - menuH;
        return Math.max(cy + 2, menuY);
    }

    /**
     * An open dropdown takes every click: one on an item picks it, anything else only closes the
     * menu, so that click never also reaches the close button, sidebar or a card.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean fromDrag) {
        double mx = event.comp_4798(), my = event.comp_4799();
        int btn = event.method_74245();
        if (openDropdown != null && openDropdown.expanded) {
            int contentX = cx + CARD_PAD;
            int contentW = cw - CARD_PAD * 2 - SB_W - 3;
            // Recomputed so hit tests use the positions the last frame drew with.
            computeLayout(contentX, contentW);
            CardLayout dl = null;
            for (CardLayout cl : layout) if (cl.card() == openDropdown) { dl = cl; break; }
            // If the open card has no layout entry, the menu falls back to the pane's left edge
            // and width and the top of content.
            int dX = dl != null ? dl.x() : contentX;
            int dW = dl != null ? dl.w() : contentW;
            int cardY = cy + CARD_PAD + (dl != null ? dl.y() : 0) - (int) scrollY;
            int menuH = openDropdown.opts.length * 20 + 6;
            int menuY = dropdownMenuY(openDropdown, cardY, menuH);
            for (int i = 0; i < openDropdown.opts.length; i++) {
                int iy = menuY + 3 + i * 20;
                if (mx >= dX + 4 && mx < dX + dW - 4 && my >= iy && my < iy + 20) {
                    // The menu is closed before calling the setter, because setters such as the
                    // scatter type call buildContent; the rebuild here also refreshes pages whose
                    // cards depend on the choice.
                    DropCard dd = openDropdown; openDropdown = null; dd.expanded = false;
                    dd.set.accept(i); buildContent(); return true;
                }
            }
            openDropdown.expanded = false; openDropdown = null;
            return true;
        }
        if (btn == 0) {
            int clX = wx + winW - 36, clY = wy + 9;
            if (mx >= clX && mx < clX + 26 && my >= clY && my < clY + 28) {
                method_25419(); return true;
            }
        }
        // Clicking the current category only consumes the click; a new one is stored in cat and
        // lastCat, rebuilt, and faded in from alpha 0 with a click sound.
        if (btn == 0) {
            int listY = wy + 44;
            for (int i = 0; i < CAT_NAMES.length; i++) {
                int iy = listY + i * 28;
                if (mx >= wx + 8 && mx < wx + SIDE_W - 8 && my >= iy && my < iy + 26) {
                    if (cat != i) {
                        cat = i; lastCat = i; buildContent(); catAlpha.set(0);
                        if (Config.soundsEnabled) SoundHelper.play("click");
                    }
                    return true;
                }
            }
        }
        // Only clicks inside the pane reach cards.
        if (mx >= cx && mx < cx + cw && my >= cy && my < wy + winH) {
            // A pending key capture swallows every pane click until a key arrives.
            if (waitingForBind != null) return true;
            int contentX = cx + CARD_PAD;
            int contentW = cw - CARD_PAD * 2 - SB_W - 3;
            computeLayout(contentX, contentW);
            for (CardLayout cl : layout) {
                int sY = cy + CARD_PAD + cl.y() - (int) scrollY;
                if (my < sY || my >= sY + cl.card().height()) continue;
                if (mx < cl.x() || mx >= cl.x() + cl.w()) continue;
                // The first card in layout order that accepts wins; a card that returns false lets
                // the search continue.
                if (cl.card().mouseClicked(mx, my, btn, cl.x(), sY, cl.w())) {
                    // The accepting card gets later drags at this screen y; it stays valid for
                    // sliders because scrolling is refused while one is held.
                    draggingCard = cl.card();
                    draggingCardY = sY;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards drags to the card that took the press with its current layout x and width and the y
     * saved at press; returns false when nothing is held or that card has no layout entry.
     */
    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        double mx = event.comp_4798(), my = event.comp_4799();
        int btn = event.method_74245();

        if (draggingCard != null) {
            for (CardLayout cl : layout) {
                if (cl.card() == draggingCard) {
                    return draggingCard.mouseDragged(mx, my, btn, cl.x(), draggingCardY, cl.w());
                }
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // SldCard keeps its own dragging flag, which is reset here; other cards stop receiving
        // drags because draggingCard becomes null.
        if (draggingCard instanceof SldCard s) s.dragging = false;
        draggingCard = null;
        return super.method_25406(event);
    }

    /**
     * Each wheel unit moves the target 28 pixels, clamped to 0..maxScroll, and a positive scrollY
     * moves content back toward the top. Scrolling is refused while a menu is open, which keeps it
     * beside its card, and while a slider is dragged.
     */
    @Override
    public boolean method_25401(double mx, double my, double scrollX, double scrollY) {
        if (openDropdown != null && openDropdown.expanded) return true;
        if (draggingCard instanceof SldCard) return true;
        if (mx >= cx && mx < cx + cw && my >= cy && my < wy + winH) {
            double maxScroll = Math.max(0, contentHeight + CARD_PAD * 2 - viewH);
            targetScrollY = Math.max(0, Math.min(maxScroll, targetScrollY - scrollY * 28));
            return true;
        }
        return super.method_25401(mx, my, scrollX, scrollY);
    }

    /**
     * Binding a BindCard is waiting to change, or null; set by a bind card click and cleared by
     * the next key press.
     */
    class_304 waitingForBind = null;

    @Override
    public boolean method_25404(class_11908 event) {
        int keyCode = event.comp_4795();

        // Capturing a key comes before the toggle binds, so the key being assigned never also
        // fires a toggle. Escape cancels with the binding unchanged. Backspace and Delete clear the
        // binding to class_3675.field_16237. Any other key becomes the new binding.
        if (waitingForBind != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                waitingForBind = null;
            } else if (keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_DELETE) {
                // A cleared binding and a new one are both followed by the same calls: static
                // method_1426, method_1640 on field_1690, then ConfigIO.save.
                waitingForBind.method_1422(class_3675.field_16237);
                class_304.method_1426();
                class_310.method_1551().field_1690.method_1640();
                ConfigIO.save();
                waitingForBind = null;
            } else {
                // class_3675.method_15985 turns the event into the key stored as the new binding.
                waitingForBind.method_1422(class_3675.method_15985(event));
                class_304.method_1426();
                class_310.method_1551().field_1690.method_1640();
                ConfigIO.save();
                waitingForBind = null;
            }
            return true;
        }
        // Handle our custom binds
        if (bindFires(CursorVisualsKeys.toggleAllKey, event)) {
            // any is true while any effect is on; it decides whether this press switches
            // everything off or back on.
            boolean any = Config.trailEnabled || Config.auraEnabled || Config.cursorFxEnabled || Config.scatterType > 0;
            // The scatter type is kept before switching off so the next press can restore it:
            // scatter 6 is stored, set to 0, and returns as 6 on the following press.
            if (any) { if (Config.scatterType > 0) CursorVisualsKeys.savedScatterType = Config.scatterType; }
            Config.trailEnabled = !any; Config.auraEnabled = !any; Config.cursorFxEnabled = !any;
            Config.scatterType = any ? 0 : CursorVisualsKeys.savedScatterType;
            ConfigIO.save(); return true;
        }
        if (bindFires(CursorVisualsKeys.toggleTrailKey, event)) { Config.trailEnabled   = !Config.trailEnabled;   ConfigIO.save(); return true; }
        if (bindFires(CursorVisualsKeys.toggleAuraKey, event)) { Config.auraEnabled    = !Config.auraEnabled;    ConfigIO.save(); return true; }
        if (bindFires(CursorVisualsKeys.toggleSparksKey, event)) { Config.cursorFxEnabled = !Config.cursorFxEnabled; ConfigIO.save(); return true; }
        if (bindFires(CursorVisualsKeys.toggleScatterKey, event)) { CursorVisualsKeys.toggleScatter(); ConfigIO.save(); return true; }
        return super.method_25404(event);
    }

    /**
     * A mapping counts only when present, bound (method_1415 false, the same test BindCard uses
     * for its Unbound label) and matching the event through method_1417.
     */
    private static boolean bindFires(class_304 km, class_11908 event) {
        return km != null && !km.method_1415() && km.method_1417(event);
    }

    @Override
    public void method_25419() {
        if (blurLoaded) {
            try {
                Method m = class_310.method_1551().field_1773.getClass().getDeclaredMethod("shutdownEffect");
                m.setAccessible(true);
                m.invoke(class_310.method_1551().field_1773);
            } catch (Exception e) { /* shader not available */ }
            blurLoaded = false;
        }
        // Writes every change that cards did not save themselves.
        ConfigIO.save();
        if (Config.soundsEnabled) SoundHelper.play("closegui");
        // Replaces this screen with parent through method_1507.
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * True while the client's field_1755 holds this screen or a CursorVisualsScreenV2.
     */
    public static boolean isOpen() {
        return class_310.method_1551().field_1755
                instanceof ConfigScreen
                || class_310.method_1551().field_1755
                instanceof CursorVisualsScreenV2;
    }

    /**
     * Base for every card. render gets the position chosen by computeLayout and the page fade
     * alpha; mouseClicked and mouseDragged return true to consume the event. Cards are inner
     * classes so they can read and change screen state such as openDropdown, waitingForBind and
     * the scroll fields.
     */
    abstract class SettingCard {
        /**
         * The builder's running y; the screen places cards by computeLayout instead.
         */
        final int relY;
        /**
         * Fixed per card type except for ColorCard, which overrides height().
         */
        protected int height;
        /**
         * Ticked by the screen's render loop for visible cards, not by the card.
         */
        final UiAnim hovAnim = new UiAnim(0);
        /**
         * Set to the mouse position each frame before the card draws.
         */
        int hx, hy;

        SettingCard(int relY, int height) { this.relY = relY; this.height = height; }

        /**
         * Everything measuring a card goes through this method, so overrides affect layout, hit
         * tests and skipping.
         */
        int height() { return height; }

        abstract void render(class_332 g, int x, int sY, int w, int mx, int my, float alpha);

        /**
         * By default a card consumes nothing, so the click search moves on.
         */
        boolean mouseClicked(double mx, double my, int btn, int x, int screenY, int w) { return false; }

        boolean mouseDragged(double mx, double my, int btn, int x, int screenY, int w) { return false; }
    }

    /**
     * Section header: an accent tick, the label and a separator line; it takes no clicks and
     * always spans the full width.
     */
    private final class SecCard extends SettingCard {
        private final String label;
        SecCard(int relY, String label) { super(relY, 26); this.label = label; }
        @Override void render(class_332 g, int x, int sY, int w, int mx, int my, float alpha) {
            g.method_25294(x, sY + 10, x + 2, sY + 18,
                    UiDraw.mulAlpha(UiDraw.ACCENT, alpha));
            FontHelper.txt(g, ConfigScreen.this.field_22793, label, x + 8, sY + 8, UiDraw.mulAlpha(UiDraw.TXT_MID, alpha));
            g.method_25294(x, sY + 23, x + w, sY + 24,
                    UiDraw.SEP);
        }
    }

    /**
     * The whole card is the switch: any left click runs action, which is what flips the field.
     */
    private final class TogCard extends SettingCard {
        private final String label, desc;
        private final Supplier<Boolean> get;
        private final Runnable action;
        private final UiAnim onAnim;
        TogCard(int relY, String label, String desc, Supplier<Boolean> get, Runnable action) {
            super(relY, 44); this.label = label; this.desc = desc; this.get = get; this.action = action;
            // Boolean.TRUE.equals treats a null from the supplier as off; onAnim starts at the
            // current state so the switch is already in place on the first frame.
            onAnim = new UiAnim(Boolean.TRUE.equals(get.get()) ? 1f : 0f);
        }
        @Override void render(class_332 g, int x, int sY, int w, int mx, int my, float alpha) {
            boolean on = Boolean.TRUE.equals(get.get());
            // t drives both the label brightness and the switch position.
            float t = onAnim.tick(on ? 1f : 0f, 0.28f);
            float hov = hovAnim.get();
            UiDraw.card(g, x, sY, w, height, hov, on);
            int labelCol = UiDraw.mulAlpha(UiDraw.lerpColor(0x77FFFFFF, 0xFFFFFFFF, t), alpha);
            FontHelper.txt(g, ConfigScreen.this.field_22793, label, x + 14, sY + 10, labelCol);

            g.method_51433(ConfigScreen.this.field_22793, desc, x + 14, sY + 24, UiDraw.mulAlpha(UiDraw.TXT_DESC, alpha), false);
            int tw = 36, th = 16;
            // The 16-high switch is centred: (44 - 16) / 2 = 14 below the card top.
            UiDraw.toggle(g, x + w - tw - 10, sY + (height - th) / 2, t, hov);
        }
        @Override boolean mouseClicked(double mx, double my, int btn, int x, int sY, int w) {
            // Non-left buttons return false, letting the click fall through.
            if (btn == 0) { action.run(); return true; } return false;
        }
    }

    /**
     * Slider card: a label, description, formatted value at the right and a track along the
     * bottom.
     */
    private final class SldCard extends SettingCard {
        private final String label, desc;
        private final float min, max; private final Supplier<Float> get;
        private final Consumer<Float> set; private final Function<Float,String> fmt;
        /**
         * Set on press and cleared by the screen on release; while set, drags move the value and
         * the track stays highlighted.
         */
        private boolean dragging = false;
        /**
         * Hover fade for the track alone, separate from the card's hovAnim.
         */
        private final UiAnim sldHov = new UiAnim(0);
        SldCard(int relY, String label, String desc, float min, float max,
                Supplier<Float> get, Consumer<Float> set, Function<Float,String> fmt) {
            super(relY, 64); this.label = label; this.desc = desc; this.min = min; this.max = max;
            this.get = get; this.set = set; this.fmt = fmt;
        }
        /**
         * With no formatter the value shows two decimals, 1.5 as 1.50.
         */
        private String fmtVal(float v) {
            return fmt != null ? fmt.apply(v) : String.format("%.2f", v);
        }
        @Override void render(class_332 g, int x, int sY, int w, int mx, int my, float alpha) {
            float val = get.get();
            // Clamped so a stored value outside min..max draws at the nearest end; Ghost Delay
            // 1000 over 300..5000 gives 700 / 4700, about 0.15.
            float norm = Math.max(0, Math.min(1, (val - min) / (max - min)));
            UiDraw.card(g, x, sY, w, height, hovAnim.get(), false);

            FontHelper.txt(g, ConfigScreen.this.field_22793, label, x + 14, sY + 10, UiDraw.mulAlpha(UiDraw.TXT_HI, alpha));

            g.method_51433(ConfigScreen.this.field_22793, desc, x + 14, sY + 22, UiDraw.mulAlpha(UiDraw.TXT_DESC, alpha), false);

            String vs = fmtVal(val);
            g.method_51433(ConfigScreen.this.field_22793, vs,
                    x + w - 14 - ConfigScreen.this.field_22793.method_1727(vs), sY + 10, UiDraw.mulAlpha(UiDraw.ACCENT, alpha), false);
            // The track is inset 14 pixels on each side and sits 46 below the card top; applyMx
            // uses the same inset.
            int sx = x + 14, sw = w - 28, ty = sY + 46;
            // The hover zone spans from 5 pixels above to 14 below the track's top.
            boolean isHov = dragging || (my >= ty - 5 && my <= ty + 14 && mx >= sx && mx <= sx + sw);
            float hov = sldHov.tick(isHov ? 1f : 0f, 0.25f);
            UiDraw.slider(g, sx, ty, sw, norm, hov);
        }
        /**
         * A left press anywhere on the card jumps the value to the pointer's x and starts
         * dragging.
         */
        @Override boolean mouseClicked(double mx, double my, int btn, int x, int sY, int w) {
            if (btn == 0) { dragging = true; applyMx(mx, x, w); return true; } return false;
        }
        @Override boolean mouseDragged(double mx, double my, int btn, int x, int sY, int w) {
            if (btn == 0 && dragging) { applyMx(mx, x, w); return true; } return false;
        }
        /**
         * Converts pointer x to a value along the track and hands it to set.
         */
        private void applyMx(double mx, int x, int w) {
            int sx = x + 14, sw = w - 28;
            // With w 342 the track is 314 wide; a pointer 157 pixels in gives 0.5, so Global Scale
            // (0.25..4) becomes 0.25 + 0.5 * 3.75 = 2.125, and points beyond the ends clamp to min
            // or max.
            float norm = (float)Math.max(0, Math.min(1, (mx - sx) / sw));
            set.accept(min + norm * (max - min));
        }
    }

    /**
     * Dropdown card: a chip shows the current option; the menu itself is drawn and clicked by the
     * screen.
     */
    private final class DropCard extends SettingCard {
        final String label, desc; final String[] opts;
        final Supplier<Integer> get; final Consumer<Integer> set;
        /**
         * True only while this card is openDropdown.
         */
        boolean expanded = false;
        DropCard(int relY, String label, String desc, String[] opts,
                 Supplier<Integer> get, Consumer<Integer> set) {
            super(relY, 56); this.label = label; this.desc = desc;
            this.opts = opts; this.get = get; this.set = set;
        }
        @Override void render(class_332 g, int x, int sY, int w, int mx, int my, float alpha) {
            UiDraw.card(g, x, sY, w, height, hovAnim.get(), expanded);
            FontHelper.txt(g, ConfigScreen.this.field_22793, label, x + 14, sY + 12, UiDraw.mulAlpha(UiDraw.TXT_HI, alpha));
            g.method_51433(ConfigScreen.this.field_22793, desc, x + 14, sY + 26, UiDraw.mulAlpha(UiDraw.TXT_DESC, alpha), false);
            // The index is clamped so an out-of-range stored value still names an option.
            int idx = Math.max(0, Math.min(opts.length - 1, get.get()));
            String cur = opts[idx] + " ▾";
            int chipW = ConfigScreen.this.field_22793.method_1727(cur) + 14;
            // The chip is right-aligned, as wide as its text plus 14, and centred vertically.
            int chipX = x + w - chipW - 8, chipY = sY + (height - 18) / 2;
            UiDraw.fillRnd(g, chipX, chipY, chipW, 18, 5, expanded ? 0x301A1A3A : 0xFF161820);
            UiDraw.border(g, chipX, chipY, chipW, 18, 5, expanded ? UiDraw.ACCENT : 0x44FFFFFF);
            g.method_51433(ConfigScreen.this.field_22793, cur, chipX + 7, chipY + 5, UiDraw.mulAlpha(UiDraw.ACCENT, alpha), false);
        }
        /**
         * Clicks on menu items never reach here, because the screen handles an open menu first.
         */
        @Override boolean mouseClicked(double mx, double my, int btn, int x, int sY, int w) {
            if (btn != 0) return false;
            // Opening this one collapses any other; clicking the open card closes it.
            if (openDropdown != null && openDropdown != this) openDropdown.expanded = false;
            expanded = !expanded; openDropdown = expanded ? this : null; return true;
        }
    }

    /**
     * Hue picker card: collapsed it shows a swatch, hex and Edit chip, expanded it adds a hue bar.
     */
    private final class ColorCard extends SettingCard {
        private final String label; private final Supplier<Float> get; private final Consumer<Float> set;
        private boolean expanded = false; private boolean draggingBar = false;
        /**
         * Expanding adds 60 pixels; layout is recomputed each frame, so cards below move at once.
         */
        private static final int EXPANDED_H = 116; private static final int NORMAL_H = 56;

        ColorCard(int relY, String label, Supplier<Float> get, Consumer<Float> set) {
            super(relY, NORMAL_H); this.label = label; this.get = get; this.set = set;
        }
        /**
         * Returns the height for the current state, so layout and hit tests follow expansion.
         */
        @Override int height() { return expanded ? EXPANDED_H : NORMAL_H; }

        @Override void render(class_332 g, int x, int sY, int w, int mx, int my, float alpha) {
            UiDraw.card(g, x, sY, w, expanded ? EXPANDED_H : NORMAL_H, hovAnim.get(), expanded);
            float hue = get.get();
            g.method_51433(ConfigScreen.this.field_22793, label, x + 14, sY + 12, UiDraw.mulAlpha(UiDraw.TXT_HI, alpha), false);

            UiDraw.swatch(g, x + w - 104, sY + 14, 26, hue);
            // Hex is built from Config.hueToRgb components scaled by 255 and truncated, so 0.5
            // prints as 7F.
            float[] rgb = Config.hueToRgb(hue);
            String hex = String.format("#%02X%02X%02X", (int)(rgb[0]*255), (int)(rgb[1]*255), (int)(rgb[2]*255));
            g.method_51433(ConfigScreen.this.field_22793, hex, x + w - 74, sY + 21, UiDraw.mulAlpha(UiDraw.TXT_MID, alpha), false);
            int chipX = x + w - 46, chipY = sY + 36;
            boolean chipHov = mx >= chipX && mx < chipX + 38 && my >= chipY && my < chipY + 14;
            UiDraw.fillRnd(g, chipX, chipY, 38, 14, 4, expanded ? 0x301A1A3A : chipHov ? 0x20FFFFFF : 0x10FFFFFF);
            UiDraw.border(g, chipX, chipY, 38, 14, 4, expanded ? UiDraw.ACCENT : UiDraw.BORDER);
            g.method_25300(ConfigScreen.this.field_22793, expanded ? "Close" : "Edit", chipX + 19, chipY + 3, UiDraw.mulAlpha(expanded ? UiDraw.ACCENT : UiDraw.TXT_MID, alpha));

            // The bar is drawn only while expanded, 64 below the card top and 14 high, the same
            // band the click test uses.
            if (expanded) {
                int barX = x + 14, barW = w - 28, barY = sY + 64;
                g.method_25294(x + 1, sY + NORMAL_H - 1, x + w - 1, sY + NORMAL_H, UiDraw.mulAlpha(UiDraw.SEP, alpha));
                UiDraw.hueBar(g, barX, barY, barW, 14, hue);
                g.method_51433(ConfigScreen.this.field_22793, "0  ——  spectrum  ——  1.0  ——  white→black  ——  1.2", barX, barY + 20, UiDraw.mulAlpha(UiDraw.TXT_LO, alpha * 0.7f), false);
            }
        }
        /**
         * A click on the chip toggles the editor; while expanded, every left click is consumed,
         * and only one within the bar's 14-pixel band sets a hue.
         */
        @Override boolean mouseClicked(double mx, double my, int btn, int x, int sY, int w) {
            if (btn != 0) return false;
            int chipX = x + w - 50, chipY = sY + 36;
            if (mx >= chipX && mx < chipX + 40 && my >= chipY && my < chipY + 14) {
                expanded = !expanded; draggingBar = false; return true;
            }
            if (expanded) {
                int barX = x + 14, barW = w - 28, barY = sY + 64;
                // Maps x across the bar to 0..1.2: a 314-pixel bar clicked 157 in gives 0.5 * 1.2
                // = 0.6.
                if (my >= barY && my < barY + 14) { draggingBar = true; set.accept((float) Math.max(0, Math.min(1.2, (mx - barX) / barW * 1.2))); return true; }
                // A click elsewhere on the expanded card ends bar dragging.
                draggingBar = false;
                return true;
            }
            return false;
        }
        /**
         * Drags change the hue only after a press on the bar and only while expanded.
         */
        @Override boolean mouseDragged(double mx, double my, int btn, int x, int sY, int w) {
            if (btn == 0 && draggingBar && expanded) {
                int barX = x + 14, barW = w - 28;
                set.accept((float) Math.max(0, Math.min(1.2, (mx - barX) / barW * 1.2))); return true;
            }
            return false;
        }
    }

    /**
     * Key binding card: shows the bound key and, when clicked, waits for a new one.
     */
    private final class BindCard extends SettingCard {
        private final String label; private final class_304 binding;
        BindCard(int relY, String label, class_304 binding) {
            super(relY, 56); this.label = label; this.binding = binding;
        }
        @Override void render(class_332 g, int x, int sY, int w, int mx, int my, float alpha) {
            // Compared by identity with the screen's waitingForBind, so only the clicked card
            // shows the waiting state.
            boolean waiting = waitingForBind == binding;
            UiDraw.card(g, x, sY, w, height, hovAnim.get(), waiting);
            g.method_51433(ConfigScreen.this.field_22793, label, x + 14, sY + (height - 8) / 2, UiDraw.mulAlpha(UiDraw.TXT_MID, alpha), false);
            // A dash for a null binding, Unbound when method_1415 is true, otherwise the key's
            // name from method_16007.
            String kn = binding == null ? "—" : binding.method_1415() ? "§8Unbound" : binding.method_16007().getString();
            if (waiting) kn = "§e...";
            // Width is measured with each § and the character after it removed.
            int kw = ConfigScreen.this.field_22793.method_1727(kn.replaceAll("§.","")) + 14;
            int kx = x + w - kw - 8, ky = sY + (height - 18) / 2;
            UiDraw.fillRnd(g, kx, ky, kw, 18, 5, waiting ? 0x301A1A3A : 0xFF161820);
            UiDraw.border(g, kx, ky, kw, 18, 5, waiting ? UiDraw.ACCENT : 0x44FFFFFF);
            g.method_51433(ConfigScreen.this.field_22793, kn, kx + 7, ky + 5, UiDraw.mulAlpha(waiting ? UiDraw.ACCENT : UiDraw.TXT_HI, alpha), false);
        }
        /**
         * Only marks this binding as waiting; method_25404 receives the next key and applies it.
         */
        @Override boolean mouseClicked(double mx, double my, int btn, int x, int sY, int w) {
            if (btn == 0 && binding != null) { waitingForBind = binding; return true; } return false;
        }
    }

    /**
     * Built-in preset card: a badge with the first letter of the name, name and description, and
     * an Apply button.
     */
    private final class PresetCard extends SettingCard {
        private final String name, desc; private final int accent; private final Runnable apply;
        PresetCard(int relY, String name, String desc, int accent, Runnable apply) {
            super(relY, 64); this.name = name; this.desc = desc; this.accent = accent; this.apply = apply;
        }
        @Override void render(class_332 g, int x, int sY, int w, int mx, int my, float alpha) {
            UiDraw.card(g, x, sY, w, height, hovAnim.get(), false);
            UiDraw.fillRnd(g, x + 10, sY + 12, 38, 38, 8, UiDraw.mulAlpha(accent, 0.20f));
            UiDraw.border(g, x + 10, sY + 12, 38, 38, 8, UiDraw.mulAlpha(accent, 0.28f));
            g.method_25300(ConfigScreen.this.field_22793, name.substring(0,1), x + 29, sY + 24, UiDraw.mulAlpha(accent, alpha));
            g.method_51433(ConfigScreen.this.field_22793, name, x + 56, sY + 16, UiDraw.mulAlpha(UiDraw.TXT_HI, alpha), false);
            g.method_51433(ConfigScreen.this.field_22793, desc, x + 56, sY + 30, UiDraw.mulAlpha(UiDraw.TXT_DESC, alpha), false);
            int bx = x + w - 58, by = sY + 22;
            boolean bHov = mx >= bx && mx < bx + 50 && my >= by && my < by + 20;
            UiDraw.fillRnd(g, bx, by, 50, 20, 5, bHov ? 0x301A1A3A : 0xFF161820);
            UiDraw.border(g, bx, by, 50, 20, 5, bHov ? UiDraw.ACCENT : 0x44FFFFFF);
            g.method_25300(ConfigScreen.this.field_22793, "Apply", bx + 25, by + 6, UiDraw.mulAlpha(bHov ? UiDraw.ACCENT : UiDraw.TXT_MID, alpha));
        }
        /**
         * Only the Apply button runs the preset; a click elsewhere on the card returns false.
         */
        @Override boolean mouseClicked(double mx, double my, int btn, int x, int sY, int w) {
            if (btn != 0) return false;
            int bx = x + w - 62, by = sY + 22;
            if (mx >= bx && mx < bx + 54 && my >= by && my < by + 20) {
                apply.run();
                return true;
            }
            return false;
        }
    }

    /**
     * One user preset slot with Save, and when saved also Load and Clear.
     */
    private final class UserSlotCard extends SettingCard {
        private final int idx; private final Config.Preset slot;
        UserSlotCard(int relY, int idx, Config.Preset slot) {
            // Saved slots are 82 high to fit three buttons stacked at offsets 0, 22 and 44 below
            // sY + 12.
            super(relY, slot.saved ? 82 : 64); this.idx = idx; this.slot = slot;
        }
        @Override void render(class_332 g, int x, int sY, int w, int mx, int my, float alpha) {
            UiDraw.card(g, x, sY, w, height, hovAnim.get(), false);

            int ac = slot.saved ? 0xFF6D60CC : 0xFF404660;
            UiDraw.fillRnd(g, x + 10, sY + 12, 38, 38, 8, UiDraw.mulAlpha(ac, 0.20f));
            UiDraw.border(g, x + 10, sY + 12, 38, 38, 8, UiDraw.mulAlpha(ac, 0.28f));
            g.method_25300(ConfigScreen.this.field_22793, String.valueOf(idx + 1), x + 29, sY + 24, UiDraw.mulAlpha(ac, alpha));
            g.method_51433(ConfigScreen.this.field_22793, "Slot " + (idx + 1), x + 56, sY + 14, UiDraw.mulAlpha(UiDraw.TXT_HI, alpha), false);
            g.method_51433(ConfigScreen.this.field_22793, slot.saved ? "Saved" : "Empty", x + 56, sY + 28, UiDraw.mulAlpha(UiDraw.TXT_DESC, alpha), false);
            int bx = x + w - 58, by = sY + 12;
            // Save is drawn as primary only while the slot is empty; renderMiniBtn recognises
            // primary by comparing bg with ACCENT_BG.
            renderMiniBtn(g, bx, by,     52, 18, "Save", mx, my, alpha, slot.saved ? 0x20FFFFFF : UiDraw.ACCENT_BG);
            if (slot.saved) renderMiniBtn(g, bx, by + 22, 52, 18, "Load", mx, my, alpha, 0x20FFFFFF);
            if (slot.saved) renderMiniBtn(g, bx, by + 44, 52, 18, "§cClear", mx, my, alpha, 0x18FF6080);
        }
        private void renderMiniBtn(class_332 g, int bx, int by, int bw, int bh, String label, int mx, int my, float alpha, int bg) {
            boolean hov = mx >= bx && mx < bx + bw && my >= by && my < by + bh;
            boolean isPrimary = bg == UiDraw.ACCENT_BG;
            UiDraw.fillRnd(g, bx, by, bw, bh, 4, hov ? (isPrimary ? 0x301A1A3A : 0x18FFFFFF) : 0xFF10111A);
            UiDraw.border(g, bx, by, bw, bh, 4, hov ? (isPrimary ? UiDraw.ACCENT : 0x44FFFFFF) : UiDraw.BORDER);
            // § codes are stripped before drawing, so Clear appears in the normal button colours.
            String stripped = label.replaceAll("§.", "");
            g.method_25300(ConfigScreen.this.field_22793, stripped, bx + bw / 2, by + 5, UiDraw.mulAlpha(hov ? (isPrimary ? UiDraw.ACCENT : UiDraw.TXT_HI) : UiDraw.TXT_MID, alpha));
        }
        @Override boolean mouseClicked(double mx, double my, int btn, int x, int sY, int w) {
            if (btn != 0) return false;
            int bx = x + w - 58, by = sY + 12;
            if (mx >= bx && mx < bx + 52 && my >= by && my < by + 18) {
                // Saving changes the card's height and status, so the page is rebuilt;
                // buildContent resets scroll, so the old target is put back into scrollY and
                // targetScrollY to avoid a jump.
                double s = targetScrollY; slot.saveFrom(); ConfigIO.save(); buildContent();
                scrollY = s; targetScrollY = s; return true;
            }
            // Load copies the slot into Config and saves without a rebuild, since the Presets page
            // shows no effect settings.
            if (slot.saved && mx >= bx && mx < bx + 52 && my >= by + 22 && my < by + 40) {
                slot.apply(); ConfigIO.save(); return true;
            }
            if (slot.saved && mx >= bx && mx < bx + 52 && my >= by + 44 && my < by + 62) {
                // Clear only marks the slot unsaved, then saves and rebuilds with the scroll kept,
                // as Save does.
                double s = targetScrollY; slot.saved = false; ConfigIO.save(); buildContent();
                scrollY = s; targetScrollY = s; return true;
            }
            return false;
        }
    }
}
