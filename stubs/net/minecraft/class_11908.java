package net.minecraft;

/** Stand-in for Minecraft 1.21.9's KeyInput (class_11908): the GLFW key code. */
public record class_11908(int comp_4795) {
}
