/*
 * Holds the settings as mutable static fields that other code reads directly, plus helpers that
 * turn a hue into a colour. currentHue and currentHueOff return either a fixed base hue or, with
 * rgbEnabled on, a hue driven by the wall clock, and hueToRgb turns such a value into red, green
 * and blue parts. Three Preset slots copy a subset of the fields out with saveFrom and write them
 * back with apply, which does nothing until saveFrom has run on that slot.
 */
package com.velviro.cursorvisuals;

public class Config {

    public static boolean  trailEnabled           = true;
    public static boolean  ghostEnabled           = false;
    public static long     ghostLifeMs            = 1000L;
    public static float    trailSize              = 1.0f;
    public static int      trailStyle             = 0;

    public static boolean  cursorFxEnabled        = false;
    public static float    staticFreq             = 1.0f;
    public static int      staticCount            = 3;
    public static float    staticRange            = 26f;
    public static float    sparkSpeed             = 1.0f;
    public static float    sparkSize              = 1.0f;
    public static int      sparkStyle             = 0;

    public static int      scatterType            = 0;
    public static float    scatterFreq            = 1.0f;
    public static float    scatterRange           = 120f;
    public static float    scatterOpacity         = 1.0f;
    public static float    scatterSpeed           = 1.0f;
    public static float    scatterSize            = 1.0f;

    public static boolean  fireworksEnabled       = false;
    public static float[]  fireworkHues           = {0.0f, 0.55f, 0.35f};
    public static int      fireworkBursts         = 1;

    public static boolean  auraEnabled            = false;
    public static float    auraDelay              = 0.35f;

    public static boolean  rgbEnabled             = false;

    public static boolean  inGameEffects          = false;
    public static boolean  showInGUI              = true;
    public static boolean  showInInventory        = true;
    public static boolean  showInChat             = true;
    public static boolean  showInPause            = false;
    public static boolean  showInMainMenu         = false;
    public static boolean  showInCursorVisualsMenu = true;

    public static float    uiEffectOpacity        = 0.55f;

    public static int      qualityPreset          = 2;
    public static int      maxParticles           = 200;
    public static int      maxTrailPoints         = 80;
    public static int      fpsThreshold           = 30;
    public static boolean  autoReduceParticles    = false;
    public static boolean  simpleRenderMode       = false;
    public static boolean  disableGlowBelowFps    = false;

    public static float    globalOpacity          = 1.0f;
    public static float    globalScale            = 1.0f;

    public static boolean  soundsEnabled          = true;
    public static float    rainbowSpeed           = 1.0f;

    public static int      critStyle              = 0;
    public static float    critRingRange          = 1.0f;
    public static float    critSize               = 1.0f;
    public static float    critHue                = 0.0f;

    public static boolean  hideWhileTyping        = false;
    public static boolean  hideWhileDragging      = false;

    public static float    auraSize               = 1.0f;
    public static float    auraOpacity            = 1.0f;
    public static float    trailOpacity           = 1.0f;

    // per-section hues
    public static float    auraHue                = 0.6f;
    public static float    trailHue               = 0.6f;
    public static float    scatterHue             = 0.0f;
    public static float    staticHue              = 0.55f;

    /**
     * With rgbEnabled the base is ignored: seconds since the epoch times rainbowSpeed, keeping the
     * fractional part, so one cycle takes 1000 / rainbowSpeed ms. At 1,234,567 ms and speed 1 this
     * gives 1234.567 % 1 = 0.567. A negative rainbowSpeed yields values between -1 and 0, since
     * Java's % keeps the dividend's sign; hueToRgb folds those back into range.
     */
    public static float currentHue(float base) {
        if (!rgbEnabled) return base;
        return (float) ((System.currentTimeMillis() * 0.001 * rainbowSpeed) % 1.0);
    }

    /**
     * Same clock-driven cycle, scaled by rainbowSpeed. offset shifts the phase, so 0.5 sits on the
     * opposite side of the wheel.
     */
    public static float currentHueOff(float base, float offset) {
        // An offset above 1 wraps the same way, so 1.25 acts as 0.25; with rgbEnabled off the
        // offset has no effect.
        if (!rgbEnabled) return base;
        return (float) ((System.currentTimeMillis() * 0.001 * rainbowSpeed + offset) % 1.0);
    }

    /**
     * The array is final but each slot is changed in place by saveFrom.
     */
    public static final Preset[] presets = { new Preset(), new Preset(), new Preset() };

    /**
     * Gives fully saturated, full-brightness RGB with parts from 0 to 1, moving through six
     * sectors: red to yellow, yellow to green, green to cyan, cyan to blue, blue to magenta and
     * magenta back to red.
     */
    public static float[] hueToRgb(float h) {
        // hues of 1 and above map to greys, fading from white to black
        if (h >= 1.0f) { float v = Math.max(0f, 1f - (h - 1f) * 5f); return new float[]{v, v, v}; }
        // Only hues below 1 get here, so this just folds negatives into range: -0.25 becomes 0.75.
        h -= (float) Math.floor(h);
        // i picks the sector and f is the position inside it: h = 0.25 gives h * 6 = 1.5, i = 1
        // and f = 0.5, so the result is {0.5, 1, 0}.
        int i = (int)(h * 6) % 6; float f = h * 6 - i;
        return switch (i) {
            case 0 -> new float[]{1, f, 0};
            case 1 -> new float[]{1 - f, 1, 0};
            case 2 -> new float[]{0, 1, f};
            case 3 -> new float[]{0, 1 - f, 1};
            case 4 -> new float[]{f, 0, 1};
            default -> new float[]{1, 0, 1 - f};
        };
    }

    /**
     * Defaults mirror Config's. Only effect settings are kept: the visibility flags, performance
     * fields, global opacity and scale, sounds, rainbowSpeed, crit fields, hide flags, auraSize,
     * auraOpacity and trailOpacity are not copied, so apply never changes them.
     */
    public static class Preset {
        public boolean saved = false;
        public boolean  trailEnabled=true;    public boolean  ghostEnabled=false;
        public long     ghostLifeMs=1000L;    public float    trailSize=1f;
        public int      trailStyle=0;
        public boolean  cursorFxEnabled=false;public float    staticFreq=1f;
        public int      staticCount=3;        public float    staticRange=26f;
        public float    sparkSpeed=1f;        public float    sparkSize=1f;
        public int      sparkStyle=0;
        public int      scatterType=0;
        public float    scatterFreq=1f;       public float    scatterRange=120f;
        public float    scatterOpacity=1f;    public float    scatterSpeed=1f;
        public float    scatterSize=1f;
        public boolean  fireworksEnabled=false;
        public float[]  fireworkHues={0f,0.55f,0.35f}; public int fireworkBursts=1;
        public boolean  rgbEnabled=false;
        public boolean  auraEnabled=false;    public float  auraDelay=0.35f;
        // per-section hues
        public float    auraHue=0.6f;         public float  trailHue=0.6f;
        public float    scatterHue=0.0f;      public float  staticHue=0.55f;
        /**
         * Overwrites any earlier snapshot in this slot with the current live values.
         */
        public void saveFrom() {
            trailEnabled=Config.trailEnabled;     ghostEnabled=Config.ghostEnabled;
            ghostLifeMs=Config.ghostLifeMs;       trailSize=Config.trailSize;
            trailStyle=Config.trailStyle;
            cursorFxEnabled=Config.cursorFxEnabled;staticFreq=Config.staticFreq;
            staticCount=Config.staticCount;        staticRange=Config.staticRange;
            sparkSpeed=Config.sparkSpeed;          sparkSize=Config.sparkSize;
            sparkStyle=Config.sparkStyle;
            scatterType=Config.scatterType;
            scatterFreq=Config.scatterFreq;       scatterRange=Config.scatterRange;
            scatterOpacity=Config.scatterOpacity; scatterSpeed=Config.scatterSpeed;
            scatterSize=Config.scatterSize;
            fireworksEnabled=Config.fireworksEnabled;
            // Cloned so that later edits to the elements of Config's array cannot change the
            // stored snapshot.
            fireworkHues=Config.fireworkHues.clone(); fireworkBursts=Config.fireworkBursts;
            rgbEnabled=Config.rgbEnabled;
            auraEnabled=Config.auraEnabled;       auraDelay=Config.auraDelay;
            auraHue=Config.auraHue;   trailHue=Config.trailHue;
            scatterHue=Config.scatterHue; staticHue=Config.staticHue;
            saved=true;
        }
        public void apply() {
            // An unsaved slot holds only defaults, so it is skipped rather than resetting the live
            // settings to them.
            if (!saved) return;
            Config.trailEnabled=trailEnabled;     Config.ghostEnabled=ghostEnabled;
            Config.ghostLifeMs=ghostLifeMs;       Config.trailSize=trailSize;
            Config.trailStyle=trailStyle;
            Config.cursorFxEnabled=cursorFxEnabled;Config.staticFreq=staticFreq;
            Config.staticCount=staticCount;        Config.staticRange=staticRange;
            Config.sparkSpeed=sparkSpeed;          Config.sparkSize=sparkSize;
            Config.sparkStyle=sparkStyle;
            Config.scatterType=scatterType;
            Config.scatterFreq=scatterFreq;       Config.scatterRange=scatterRange;
            Config.scatterOpacity=scatterOpacity; Config.scatterSpeed=scatterSpeed;
            Config.scatterSize=scatterSize;
            Config.fireworksEnabled=fireworksEnabled;
            // Cloned again so that the slot stays separate from the live array and can be
            // re-applied after the hues are edited.
            Config.fireworkHues=fireworkHues.clone(); Config.fireworkBursts=fireworkBursts;
            Config.rgbEnabled=rgbEnabled;
            Config.auraEnabled=auraEnabled;       Config.auraDelay=auraDelay;
            Config.auraHue=auraHue;   Config.trailHue=trailHue;
            Config.scatterHue=scatterHue; Config.staticHue=staticHue;
        }
    }
}
