package net.minecraft;

/** Stand-in for Minecraft 1.21.9's Element (class_364): a focusable part of a screen. */
public interface class_364 {
}
