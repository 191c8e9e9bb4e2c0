package net.minecraft;

/** Stand-in for Minecraft 1.21.9's Hand (class_1268): the main hand only. */
public enum class_1268 {
    field_5808
}
