package net.minecraft;

/** Stand-in for Minecraft 1.21.9's font description (class_11719): a font named by its id. */
public interface class_11719 {
    record class_11721(class_2960 id) implements class_11719 {
    }
}
