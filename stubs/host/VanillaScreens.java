package host;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/** Stand-ins for Minecraft's own screens, named as in Minecraft, so the mod's visibility rules can tell them apart. */
public final class VanillaScreens {
    public static class TitleScreen extends class_437 { public TitleScreen() { super(class_2561.method_43470("Title")); } }

    public static class GameMenuScreen extends class_437 { public GameMenuScreen() { super(class_2561.method_43470("Game Menu")); } }

    public static class ChatScreen extends class_437 { public ChatScreen() { super(class_2561.method_43470("Chat")); } }

    public static class InventoryScreen extends class_437 { public InventoryScreen() { super(class_2561.method_43470("Inventory")); } }

    public static class OptionsScreen extends class_437 { public OptionsScreen() { super(class_2561.method_43470("Options")); } }
}
