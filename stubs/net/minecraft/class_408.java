package net.minecraft;

/** Stand-in for Minecraft 1.21.9's ChatScreen (class_408): the chat screen, told apart by its type. */
public class class_408 extends class_437 {
    public class_408() { super(class_2561.method_43470("Chat")); }
}
