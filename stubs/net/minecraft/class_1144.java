package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Stand-in for Minecraft 1.21.9's SoundManager (class_1144): looks the event up in its namespace's
 * sounds.json and says which sound played; an unknown event plays nothing.
 */
public class class_1144 {
    public final List<class_2960> played = new ArrayList<>();
    private final class_3300 resources;

    class_1144(class_3300 resources) { this.resources = resources; }

    /**
     * Nothing is heard: a defined event is only added to played and printed, where Minecraft's
     * SoundManager plays it.
     */
    public void method_4873(class_1113 sound) {
        class_2960 id = sound.method_4775();
        if (!defined(id)) { System.out.println("unknown sound event: " + id); return; }
        played.add(id);
        System.out.println("sound: " + id);
    }

    private boolean defined(class_2960 id) {
        Optional<class_3298> json = resources.method_14486(class_2960.method_60655(id.method_12836(), "sounds.json"));
        if (json.isEmpty()) return false;
        try (Reader r = new InputStreamReader(json.get().method_14482())) {
            JsonObject events = JsonParser.parseReader(r).getAsJsonObject();
            return events.has(id.method_12832());
        } catch (Exception e) {
            return false;
        }
    }
}
