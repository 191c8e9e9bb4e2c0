package net.minecraft;

/** Stand-in for Minecraft 1.21.9's MutableText (class_5250): a literal string; the stand-in draws every style alike. */
public class class_5250 implements class_2561 {
    private final String text;

    class_5250(String text) { this.text = text; }

    public class_5250 method_10862(class_2583 style) { return this; }
    @Override public String getString() { return text; }
}
