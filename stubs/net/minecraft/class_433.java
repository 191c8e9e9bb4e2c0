package net.minecraft;

/** Stand-in for Minecraft 1.21.9's GameMenuScreen (class_433): the pause screen, told apart by its type. */
public class class_433 extends class_437 {
    public class_433() { super(class_2561.method_43470("Game Menu")); }
}
