package net.minecraft;

/** Stand-in for Minecraft 1.21.9's EntityHitResult (class_3966): a type in Fabric's attack callback, nothing more. */
public class class_3966 {
}
