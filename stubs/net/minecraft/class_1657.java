package net.minecraft;

/** Stand-in for Minecraft 1.21.9's PlayerEntity (class_1657): the open screen handler. */
public class class_1657 extends class_1297 {
    public class_1703 field_7512 = new class_1703();
}
