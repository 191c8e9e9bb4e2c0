/*
 * Saves and restores the mod's settings as one JSON file under the game directory's config folder,
 * copying values between it and the static fields of Config and its preset slots. load and save
 * walk the same key names, so a key added to one must be added to the other. The small readers at
 * the bottom give each key its own fallback, which lets an old or hand-edited file load partly.
 * Both methods swallow every exception, so callers never see an error.
 */
package com.velviro.cursorvisuals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class ConfigIO {
    /**
     * Resolved once when the class initializes; both load and save use it, and save creates the
     * config folder if it is missing.
     */
    private static final Path FILE =
        FabricLoader.getInstance().getGameDir().resolve("config/cursorvisuals.json");

    /**
     * A missing file keeps the defaults, and a key that is absent or holds a value of the wrong
     * type keeps its current value. A file that is not a JSON object is not read at all.
     */
    static void load() {
        // Returning here leaves every Config field at the value it already holds, so defaults must
        // be in place before load runs.
        if (!Files.exists(FILE)) return;
        try (Reader r = new FileReader(FILE.toFile())) {
            // A syntax error also throws here, before any field is assigned, and the outer catch
            // then ends the load with every field unchanged.
            JsonObject j = JsonParser.parseReader(r).getAsJsonObject();
            Config.trailEnabled = bool(j, "trailEnabled", Config.trailEnabled);
            Config.ghostEnabled = bool(j, "ghostEnabled", Config.ghostEnabled);
            Config.ghostLifeMs = lng(j, "ghostLifeMs", Config.ghostLifeMs);
            Config.trailSize = flt(j, "trailSize", Config.trailSize);
            // Integer settings go through flt and a cast, so a stored 3 reads back as 3 and a
            // hand-typed 2.7 truncates to 2.
            Config.trailStyle = (int) flt(j, "trailStyle", Config.trailStyle);
            Config.cursorFxEnabled = bool(j, "cursorFxEnabled", Config.cursorFxEnabled);
            Config.staticFreq = flt(j, "staticFreq", Config.staticFreq);
            Config.staticCount = (int) flt(j, "staticCount", Config.staticCount);
            Config.staticRange = flt(j, "staticRange", Config.staticRange);
            Config.sparkStyle = (int) flt(j, "sparkStyle", Config.sparkStyle);
            Config.sparkSpeed = flt(j, "sparkSpeed", Config.sparkSpeed);
            Config.sparkSize = flt(j, "sparkSize", Config.sparkSize);
            // The number is truncated first and checked after, so 6.5 becomes 6 and is kept, while
            // 5 is replaced with 1.
            Config.scatterType = sanitizeScatterType((int) flt(j, "scatterType", Config.scatterType));
            Config.scatterFreq = flt(j, "scatterFreq", Config.scatterFreq);
            Config.scatterRange = flt(j, "scatterRange", Config.scatterRange);
            Config.scatterOpacity = flt(j, "scatterOpacity", Config.scatterOpacity);
            Config.scatterSpeed = flt(j, "scatterSpeed", Config.scatterSpeed);
            Config.scatterSize = flt(j, "scatterSize", Config.scatterSize);
            Config.fireworksEnabled = bool(j, "fireworksEnabled", Config.fireworksEnabled);
            // Writes into the existing Config.fireworkHues array instead of replacing it, so the
            // array's length is fixed by Config and never by the file.
            readHues(j, Config.fireworkHues);
            Config.fireworkBursts = (int) flt(j, "fireworkBursts", Config.fireworkBursts);
            Config.rgbEnabled = bool(j, "rgbEnabled", Config.rgbEnabled);
            Config.inGameEffects = bool(j, "inGameEffects", Config.inGameEffects);
            Config.auraEnabled = bool(j, "auraEnabled", Config.auraEnabled);
            Config.auraDelay = flt(j, "auraDelay", Config.auraDelay);
            Config.auraHue = flt(j, "auraHue", Config.auraHue);
            Config.trailHue = flt(j, "trailHue", Config.trailHue);
            Config.scatterHue = flt(j, "scatterHue", Config.scatterHue);
            Config.staticHue = flt(j, "staticHue", Config.staticHue);
            Config.showInCursorVisualsMenu = bool(j, "showInCursorVisualsMenu", Config.showInCursorVisualsMenu);
            Config.uiEffectOpacity = flt(j, "uiEffectOpacity", Config.uiEffectOpacity);
            Config.showInGUI = bool(j, "showInGUI", Config.showInGUI);
            Config.showInInventory = bool(j, "showInInventory", Config.showInInventory);
            Config.showInChat = bool(j, "showInChat", Config.showInChat);
            Config.showInPause = bool(j, "showInPause", Config.showInPause);
            Config.showInMainMenu = bool(j, "showInMainMenu", Config.showInMainMenu);
            // performance
            Config.qualityPreset = (int) flt(j, "qualityPreset", Config.qualityPreset);
            Config.maxParticles = (int) flt(j, "maxParticles", Config.maxParticles);
            Config.maxTrailPoints = (int) flt(j, "maxTrailPoints", Config.maxTrailPoints);
            Config.fpsThreshold = (int) flt(j, "fpsThreshold", Config.fpsThreshold);
            Config.autoReduceParticles = bool(j, "autoReduceParticles", Config.autoReduceParticles);
            Config.simpleRenderMode = bool(j, "simpleRenderMode", Config.simpleRenderMode);
            Config.disableGlowBelowFps = bool(j, "disableGlowBelowFps", Config.disableGlowBelowFps);
            Config.globalOpacity = flt(j, "globalOpacity", Config.globalOpacity);
            Config.globalScale = flt(j, "globalScale", Config.globalScale);
            Config.soundsEnabled = bool(j, "soundsEnabled", Config.soundsEnabled);
            Config.rainbowSpeed = flt(j, "rainbowSpeed", Config.rainbowSpeed);
            Config.critStyle = (int) flt(j, "critStyle", Config.critStyle);
            Config.critRingRange = flt(j, "critRingRange", Config.critRingRange);
            Config.critSize = flt(j, "critSize", Config.critSize);
            Config.critHue = flt(j, "critHue", Config.critHue);
            Config.hideWhileTyping = bool(j, "hideWhileTyping", Config.hideWhileTyping);
            Config.hideWhileDragging = bool(j, "hideWhileDragging", Config.hideWhileDragging);
            Config.auraSize = flt(j, "auraSize", Config.auraSize);
            Config.auraOpacity = flt(j, "auraOpacity", Config.auraOpacity);
            Config.trailOpacity = flt(j, "trailOpacity", Config.trailOpacity);
            // presets (tolerant of missing/new keys)
            if (j.has("presets") && j.get("presets").isJsonArray()) {
                JsonArray arr = j.getAsJsonArray("presets");
                // Bounded by both lengths: a file with fewer entries leaves the later slots as
                // they are, and extra entries are ignored.
                for (int i = 0; i < Math.min(arr.size(), Config.presets.length); i++) {
                    // An element that is not an object is skipped, and its slot keeps its state.
                    if (!arr.get(i).isJsonObject()) continue;
                    JsonObject p = arr.get(i).getAsJsonObject();
                    Config.Preset pr = Config.presets[i];
                    // An absent or unreadable saved flag counts as false, and an unsaved slot
                    // skips the reads below, so its other fields keep their in-memory values even
                    // when the file lists them.
                    pr.saved = bool(p, "saved", false);
                    if (pr.saved) {
                        // Preset keys reuse the top-level names but cover only part of them: the
                        // in-game, visibility, performance, crit, aura size and opacity and trail
                        // opacity settings are not stored per preset.
                        pr.trailEnabled = bool(p, "trailEnabled", pr.trailEnabled);
                        pr.ghostEnabled = bool(p, "ghostEnabled", pr.ghostEnabled);
                        pr.ghostLifeMs = lng(p, "ghostLifeMs", pr.ghostLifeMs);
                        pr.trailSize = flt(p, "trailSize", pr.trailSize);
                        pr.trailStyle = (int) flt(p, "trailStyle", pr.trailStyle);
                        pr.cursorFxEnabled = bool(p, "cursorFxEnabled", pr.cursorFxEnabled);
                        pr.staticFreq = flt(p, "staticFreq", pr.staticFreq);
                        pr.staticCount = (int) flt(p, "staticCount", pr.staticCount);
                        pr.staticRange = flt(p, "staticRange", pr.staticRange);
                        pr.sparkStyle = (int) flt(p, "sparkStyle", pr.sparkStyle);
                        pr.sparkSpeed = flt(p, "sparkSpeed", pr.sparkSpeed);
                        pr.sparkSize = flt(p, "sparkSize", pr.sparkSize);
                        // Same truncate-then-check path as the top-level scatterType.
                        pr.scatterType = sanitizeScatterType((int) flt(p, "scatterType", pr.scatterType));
                        pr.scatterFreq = flt(p, "scatterFreq", pr.scatterFreq);
                        pr.scatterRange = flt(p, "scatterRange", pr.scatterRange);
                        pr.scatterOpacity = flt(p, "scatterOpacity", pr.scatterOpacity);
                        pr.scatterSpeed = flt(p, "scatterSpeed", pr.scatterSpeed);
                        pr.scatterSize = flt(p, "scatterSize", pr.scatterSize);
                        pr.fireworksEnabled = bool(p, "fireworksEnabled", pr.fireworksEnabled);
                        // Fills the preset's own hue array in place, with the same length rule as
                        // the top level.
                        readHues(p, pr.fireworkHues);
                        pr.fireworkBursts = (int) flt(p, "fireworkBursts", pr.fireworkBursts);
                        pr.rgbEnabled = bool(p, "rgbEnabled", pr.rgbEnabled);
                        pr.auraEnabled = bool(p, "auraEnabled", pr.auraEnabled);
                        pr.auraDelay = flt(p, "auraDelay", pr.auraDelay);
                        pr.auraHue = flt(p, "auraHue", pr.auraHue);
                        pr.trailHue = flt(p, "trailHue", pr.trailHue);
                        pr.scatterHue = flt(p, "scatterHue", pr.scatterHue);
                        pr.staticHue = flt(p, "staticHue", pr.staticHue);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Rebuilds the whole file from the current values on each call; a key name that differs from
     * the one load reads means that value is lost on the next load.
     */
    static void save() {
        try {
            // Creates the config folder on first save and does nothing if it already exists.
            Files.createDirectories(FILE.getParent());
            JsonObject j = new JsonObject();
            j.addProperty("trailEnabled", Config.trailEnabled);
            j.addProperty("ghostEnabled", Config.ghostEnabled);
            j.addProperty("ghostLifeMs", Config.ghostLifeMs);
            j.addProperty("trailSize", Config.trailSize);
            j.addProperty("trailStyle", Config.trailStyle);
            j.addProperty("cursorFxEnabled", Config.cursorFxEnabled);
            j.addProperty("staticFreq", Config.staticFreq);
            j.addProperty("staticCount", Config.staticCount);
            j.addProperty("staticRange", Config.staticRange);
            j.addProperty("sparkStyle", Config.sparkStyle);
            j.addProperty("sparkSpeed", Config.sparkSpeed);
            j.addProperty("sparkSize", Config.sparkSize);
            j.addProperty("scatterType", Config.scatterType);
            j.addProperty("scatterFreq", Config.scatterFreq);
            j.addProperty("scatterRange", Config.scatterRange);
            j.addProperty("scatterOpacity", Config.scatterOpacity);
            j.addProperty("scatterSpeed", Config.scatterSpeed);
            j.addProperty("scatterSize", Config.scatterSize);
            j.addProperty("fireworksEnabled", Config.fireworksEnabled);
            // Stored as a plain number array of the same length as Config.fireworkHues, which
            // readHues reads back index by index.
            JsonArray fhArr = new JsonArray();
            for (float h : Config.fireworkHues) fhArr.add(h);
            j.add("fireworkHues", fhArr);
            j.addProperty("fireworkBursts", Config.fireworkBursts);
            j.addProperty("rgbEnabled", Config.rgbEnabled);
            j.addProperty("inGameEffects", Config.inGameEffects);
            j.addProperty("auraEnabled", Config.auraEnabled);
            j.addProperty("auraDelay", Config.auraDelay);
            j.addProperty("auraHue", Config.auraHue);
            j.addProperty("trailHue", Config.trailHue);
            j.addProperty("scatterHue", Config.scatterHue);
            j.addProperty("staticHue", Config.staticHue);
            j.addProperty("showInCursorVisualsMenu", Config.showInCursorVisualsMenu);
            j.addProperty("uiEffectOpacity", Config.uiEffectOpacity);
            j.addProperty("showInGUI", Config.showInGUI);
            j.addProperty("showInInventory", Config.showInInventory);
            j.addProperty("showInChat", Config.showInChat);
            j.addProperty("showInPause", Config.showInPause);
            j.addProperty("showInMainMenu", Config.showInMainMenu);
            j.addProperty("qualityPreset", Config.qualityPreset);
            j.addProperty("maxParticles", Config.maxParticles);
            j.addProperty("maxTrailPoints", Config.maxTrailPoints);
            j.addProperty("fpsThreshold", Config.fpsThreshold);
            j.addProperty("autoReduceParticles", Config.autoReduceParticles);
            j.addProperty("simpleRenderMode", Config.simpleRenderMode);
            j.addProperty("disableGlowBelowFps", Config.disableGlowBelowFps);
            j.addProperty("globalOpacity", Config.globalOpacity);
            j.addProperty("globalScale", Config.globalScale);
            j.addProperty("soundsEnabled", Config.soundsEnabled);
            j.addProperty("rainbowSpeed", Config.rainbowSpeed);
            j.addProperty("critStyle", Config.critStyle);
            j.addProperty("critRingRange", Config.critRingRange);
            j.addProperty("critSize", Config.critSize);
            j.addProperty("critHue", Config.critHue);
            j.addProperty("hideWhileTyping", Config.hideWhileTyping);
            j.addProperty("hideWhileDragging", Config.hideWhileDragging);
            j.addProperty("auraSize", Config.auraSize);
            j.addProperty("auraOpacity", Config.auraOpacity);
            j.addProperty("trailOpacity", Config.trailOpacity);
            JsonArray arr = new JsonArray();
            // Every slot is written, saved or not, so the array length equals
            // Config.presets.length and the slot indices line up again on reload.
            for (Config.Preset pr : Config.presets) {
                JsonObject p = new JsonObject();
                // load reads this flag to decide whether the rest of the slot is restored, so an
                // unsaved slot's values are written but ignored on reload.
                p.addProperty("saved", pr.saved);
                p.addProperty("trailEnabled", pr.trailEnabled);
                p.addProperty("ghostEnabled", pr.ghostEnabled);
                p.addProperty("ghostLifeMs", pr.ghostLifeMs);
                p.addProperty("trailSize", pr.trailSize);
                p.addProperty("trailStyle", pr.trailStyle);
                p.addProperty("cursorFxEnabled", pr.cursorFxEnabled);
                p.addProperty("staticFreq", pr.staticFreq);
                p.addProperty("staticCount", pr.staticCount);
                p.addProperty("staticRange", pr.staticRange);
                p.addProperty("sparkStyle", pr.sparkStyle);
                p.addProperty("sparkSpeed", pr.sparkSpeed);
                p.addProperty("sparkSize", pr.sparkSize);
                p.addProperty("scatterType", pr.scatterType);
                p.addProperty("scatterFreq", pr.scatterFreq);
                p.addProperty("scatterRange", pr.scatterRange);
                p.addProperty("scatterOpacity", pr.scatterOpacity);
                p.addProperty("scatterSpeed", pr.scatterSpeed);
                p.addProperty("scatterSize", pr.scatterSize);
                p.addProperty("fireworksEnabled", pr.fireworksEnabled);
                // Gson turns the float array into a JSON array of numbers, the same shape readHues
                // expects.
                p.add("fireworkHues", new Gson().toJsonTree(pr.fireworkHues));
                p.addProperty("fireworkBursts", pr.fireworkBursts);
                p.addProperty("rgbEnabled", pr.rgbEnabled);
                p.addProperty("auraEnabled", pr.auraEnabled);
                p.addProperty("auraDelay", pr.auraDelay);
                p.addProperty("auraHue", pr.auraHue);
                p.addProperty("trailHue", pr.trailHue);
                p.addProperty("scatterHue", pr.scatterHue);
                p.addProperty("staticHue", pr.staticHue);
                arr.add(p);
            }
            j.add("presets", arr);
            // Pretty-printing only adds whitespace, which load parses the same way; the write
            // replaces any earlier contents of the file.
            Files.writeString(FILE, new GsonBuilder().setPrettyPrinting().create().toJson(j));
        } catch (Exception ignored) {}
    }

    /**
     * Extra hue entries are ignored, and a shorter array leaves the remaining hues unchanged. A
     * non-numeric entry leaves its hue unchanged.
     */
    private static void readHues(JsonObject j, float[] hues) {
        // A missing key or a value that is not an array leaves the whole hue array untouched.
        if (j.has("fireworkHues") && j.get("fireworkHues").isJsonArray()) {
            JsonArray fh = j.getAsJsonArray("fireworkHues");
            // Example: a file array of 3 numbers against 5 hues updates indices 0 to 2 and keeps 3
            // and 4 as they were.
            for (int i = 0; i < Math.min(fh.size(), hues.length); i++)
                try { hues[i] = fh.get(i).getAsFloat(); } catch (RuntimeException ignored) {}
        }
    }

    // Keep known scatter types (0..4, 6, 8, 9); anything else falls back to 1.
    private static int sanitizeScatterType(int t) {
        return switch (t) {
            case 0, 1, 2, 3, 4, 6, 8, 9 -> t;
            default -> 1;
        };
    }

    /**
     * A key present with a JSON null, an object, an array or a value that does not parse gives the
     * fallback, so the rest of the load goes on.
     */
    private static boolean bool(JsonObject j, String key, boolean fallback) {
        try { return j.has(key) ? j.get(key).getAsBoolean() : fallback; } catch (RuntimeException e) { return fallback; }
    }

    /**
     * Same fallback pattern as bool; only ghostLifeMs uses it, so that value keeps the full long
     * range instead of passing through a float.
     */
    private static long lng(JsonObject j, String key, long fallback) {
        try { return j.has(key) ? j.get(key).getAsLong() : fallback; } catch (RuntimeException e) { return fallback; }
    }

    /**
     * Serves both float and int settings; a JSON number reads directly, a numeric string such as
     * "1.5" parses, and anything else gives the fallback.
     */
    private static float flt(JsonObject j, String key, float fallback) {
        try { return j.has(key) ? j.get(key).getAsFloat() : fallback; } catch (RuntimeException e) { return fallback; }
    }
}
