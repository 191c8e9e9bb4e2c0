package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft 1.21.9's GameOptions (class_315): write saves the key bindings to options.txt. */
public class class_315 {
    private final Path file;

    class_315(Path gameDir) { file = gameDir.resolve("options.txt"); }

    /**
     * Writes only the key lines, as numeric codes, while Minecraft saves every option and names
     * keys such as key.keyboard.a.
     */
    public void method_1640() {
        List<String> lines = new ArrayList<>();
        for (class_304 b : class_304.ALL) lines.add("key_" + b.id + ":" + b.bound.code());
        try {
            Files.write(file, lines);
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e);
        }
    }
}
