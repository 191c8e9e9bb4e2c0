package net.minecraft;

import java.util.function.Supplier;

/** Stand-in for Minecraft 1.21.9's NativeImageBackedTexture (class_1043): a texture over a NativeImage. */
public class class_1043 extends class_1044 {
    private final class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) { this.image = image; }

    public class_1011 method_4525() { return image; }
}
