package net.minecraft;

/** Stand-in for Minecraft 1.21.9's Click (class_11909): GUI position and mouse button. */
public record class_11909(double comp_4798, double comp_4799, int button) {
    public int method_74245() { return button; }
}
