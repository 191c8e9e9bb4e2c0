package net.minecraft;

/** Stand-in for Minecraft 1.21.9's RenderTickCounter (class_9779): a type in Fabric's HUD callback, nothing more. */
public interface class_9779 {
}
