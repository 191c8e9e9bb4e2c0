package net.minecraft;

/** Stand-in for Minecraft 1.21.9's Style (class_2583): the stand-in draws with one font, so a style holds nothing. */
public class class_2583 {
    public static final class_2583 field_24360 = new class_2583();

    public class_2583 method_27704(class_11719 font) { return this; }
}
