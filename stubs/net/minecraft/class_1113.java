package net.minecraft;

/** Stand-in for Minecraft 1.21.9's SoundInstance (class_1113): the sound event it plays. */
public interface class_1113 {
    class_2960 method_4775();
}
