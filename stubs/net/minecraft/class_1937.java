package net.minecraft;

/** Stand-in for Minecraft 1.21.9's World (class_1937): a type in Fabric's attack callback, nothing more. */
public class class_1937 {
}
