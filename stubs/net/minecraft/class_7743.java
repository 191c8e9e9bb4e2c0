package net.minecraft;

/** Stand-in for Minecraft 1.21.9's AbstractSignEditScreen (class_7743): only its type, for the mod's typing rule. */
public abstract class class_7743 extends class_437 {
    protected class_7743(class_2561 title) { super(title); }
}
