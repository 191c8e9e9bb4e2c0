package net.minecraft;

/** Stand-in for Minecraft 1.21.9's AbstractCommandBlockScreen (class_463): only its type, for the mod's typing rule. */
public abstract class class_463 extends class_437 {
    protected class_463(class_2561 title) { super(title); }
}
