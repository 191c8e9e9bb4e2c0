package net.minecraft;

/** Stand-in for Minecraft 1.21.9's MutableText (class_5250): a literal string with a style. */
public class class_5250 implements class_2561 {
    private final String text;
    private final class_2583 style;

    class_5250(String text, class_2583 style) { this.text = text; this.style = style; }

    public class_5250 method_10862(class_2583 style) { return new class_5250(text, style); }
    @Override public String getString() { return text; }
}
