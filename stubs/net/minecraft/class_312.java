package net.minecraft;

/** Stand-in for Minecraft 1.21.9's Mouse (class_312): the cursor in framebuffer pixels. */
public class class_312 {
    private double x, y;

    public double method_1603() { return x; }
    public double method_1604() { return y; }
    /** Where the host's cursor moved to. */
    public void moveTo(double x, double y) { this.x = x; this.y = y; }
}
