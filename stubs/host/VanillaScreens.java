package host;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/** A stand-in for one of Minecraft's own screens that the mod's visibility rules treat as any other GUI. */
public final class VanillaScreens {
    public static class OptionsScreen extends class_437 { public OptionsScreen() { super(class_2561.method_43470("Options")); } }
}
