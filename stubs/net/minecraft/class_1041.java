package net.minecraft;

/** Stand-in for Minecraft 1.21.9's Window (class_1041): framebuffer size and GUI scale; no native window. */
public class class_1041 {
    private int width = 854, height = 480;
    private double scale = 2;

    public int method_4480() { return width; }
    public int method_4507() { return height; }
    public int method_4486() { return (int) Math.ceil(width / scale); }
    public int method_4502() { return (int) Math.ceil(height / scale); }
    public double method_4495() { return scale; }
    /** The handle of the native window; there is none here. */
    public long method_4490() { return 0L; }
    /** The host's window size and GUI scale. */
    public void resize(int width, int height, double scale) { this.width = width; this.height = height; this.scale = scale; }
}
