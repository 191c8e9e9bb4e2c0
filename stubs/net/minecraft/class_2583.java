package net.minecraft;

/** Stand-in for Minecraft 1.21.9's Style (class_2583): only the font. */
public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);
    private final class_11719 font;

    private class_2583(class_11719 font) { this.font = font; }

    public class_2583 method_27704(class_11719 font) { return new class_2583(font); }
}
