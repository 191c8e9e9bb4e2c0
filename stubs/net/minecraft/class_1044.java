package net.minecraft;

/** Stand-in for Minecraft 1.21.9's AbstractTexture (class_1044). */
public abstract class class_1044 {
}
