/*
 * Screen imitation whose input handlers mostly do nothing and return false.
 */
package net.minecraft;

/** Stand-in for Minecraft 1.21.9's Screen (class_437): size, font, focus, the input handlers and Esc to close. */
public class class_437 {
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789, field_22790;
    private class_364 focused;

    /**
     * The title is dropped here, unlike Minecraft's Screen, which keeps it.
     */
    protected class_437(class_2561 title) {}

    /** Sets the client and size, then runs the screen's own init. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    protected void method_25426() {}

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {}

    public boolean method_25402(class_11909 click, boolean doubled) { return false; }

    public boolean method_25403(class_11909 click, double dx, double dy) { return false; }

    public boolean method_25406(class_11909 click) { return false; }

    public boolean method_25401(double mouseX, double mouseY, double h, double v) { return false; }

    public boolean method_25404(class_11908 input) {
        // Closes on Esc without Minecraft's shouldCloseOnEsc check.
        if (input.comp_4795() != 256) return false;
        method_25419();
        return true;
    }

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }

    public class_364 method_25399() { return focused; }

    public void method_25395(class_364 element) { focused = element; }
}
