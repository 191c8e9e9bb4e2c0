package net.minecraft;

/** Stand-in for Minecraft 1.21.9's TextFieldWidget (class_342): a text field that can hold focus. */
public class class_342 implements class_364 {
}
