package net.minecraft;

/** Stand-in for Minecraft 1.21.9's HandledScreen (class_465): the base of every inventory and container screen. */
public abstract class class_465 extends class_437 {
    protected class_465(class_2561 title) { super(title); }
}
