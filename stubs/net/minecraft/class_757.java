package net.minecraft;

/** Stand-in for Minecraft 1.21.9's GameRenderer (class_757): it has no post effects here. */
public class class_757 {
}
