package net.minecraft;

/** Stand-in for Minecraft 1.21.9's ClientPlayerEntity (class_746). */
public class class_746 extends class_1657 {
}
