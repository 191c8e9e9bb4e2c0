package net.minecraft;

/** Stand-in for Minecraft 1.21.9's InventoryScreen (class_490): the player's inventory, a container screen. */
public class class_490 extends class_465 {
    public class_490() { super(class_2561.method_43470("Inventory")); }
}
