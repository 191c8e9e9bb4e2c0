package net.minecraft;

/** Stand-in for Minecraft 1.21.9's ActionResult (class_1269): only PASS, which CursorVisuals returns. */
public class class_1269 {
    public static final class_1269 field_5811 = new class_1269();
}
