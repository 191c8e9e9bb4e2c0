package net.minecraft;

/** Stand-in for Minecraft 1.21.9's TitleScreen (class_442): the title screen, told apart by its type. */
public class class_442 extends class_437 {
    public class_442() { super(class_2561.method_43470("Title")); }
}
