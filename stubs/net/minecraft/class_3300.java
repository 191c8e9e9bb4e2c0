package net.minecraft;

import java.net.URL;
import java.util.Optional;

/** Stand-in for Minecraft 1.21.9's ResourceManager (class_3300): answers from assets/ on the classpath. */
public class class_3300 {
    public Optional<class_3298> method_14486(class_2960 id) {
        URL url = class_3300.class.getResource("/assets/" + id.method_12836() + "/" + id.method_12832());
        return Optional.ofNullable(url).map(class_3298::new);
    }
}
