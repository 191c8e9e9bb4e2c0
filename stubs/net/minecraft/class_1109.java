package net.minecraft;

/** Stand-in for Minecraft 1.21.9's PositionedSoundInstance (class_1109): a UI sound. */
public record class_1109(class_3414 event, float pitch) implements class_1113 {
    public static class_1109 method_47978(class_3414 event, float pitch) { return new class_1109(event, pitch); }

    @Override public class_2960 method_4775() { return event.method_14833(); }
}
