package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_408;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_490;
import net.minecraft.class_746;

/**
 * The example host, a stand-in for the Minecraft client that loads CursorVisuals: it starts the mod
 * the way Fabric Loader does, from fabric.mod.json, then reads a command a line from standard input,
 * feeds it to the client as Minecraft would, and prints what changed: the screen, sounds, the config
 * file. Positions are GUI coordinates.
 *
 *   size W H SCALE        window size in pixels and GUI scale
 *   open title|pause|chat|inventory|options|none
 *   mouse X Y             move the mouse
 *   click X Y [BUTTON]    press; drag X Y; release X Y; scroll X Y AMOUNT
 *   key CODE              GLFW key code, to the open screen, else to the key bindings
 *   tick [N]              client ticks
 *   frames [N]            frames in real time
 *   attack [falling]      the player hits an entity, standing or falling
 *   focus                 a text field takes focus on the open screen
 *   hold COUNT            items held on the cursor (0: none)
 *   png FILE              save the last frame
 */
public final class ExampleHost {
    private static BufferedImage lastFrame;

    public static void main(String[] args) throws Exception {
        class_310 mc = start();
        Path config = FabricLoader.getInstance().getGameDir().resolve("config/cursorvisuals.json");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            class_437 screen = mc.field_1755;
            long saved = Files.exists(config) ? Files.getLastModifiedTime(config).toMillis() : 0;
            try { run(mc, line); } catch (Exception e) { System.out.println("error: " + e); }
            if (mc.field_1755 != screen) System.out.println("screen: " + (mc.field_1755 == null ? "none" : mc.field_1755.getClass().getSimpleName()));
            if (Files.exists(config) && Files.getLastModifiedTime(config).toMillis() != saved) System.out.println("config saved: " + config);
        }
    }

    /** Makes the game directory, the client and its player, then creates and initialises each client entrypoint of fabric.mod.json. */
    public static class_310 start() throws Exception {
        class_310 mc = new class_310(Files.createDirectories(FabricLoader.getInstance().getGameDir()));
        mc.field_1724 = new class_746();
        try (Reader r = new InputStreamReader(Objects.requireNonNull(ExampleHost.class.getResourceAsStream("/fabric.mod.json")))) {
            JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
                System.out.println("started " + e.getAsString());
            }
        }
        return mc;
    }

    public static void run(class_310 mc, String line) throws Exception {
        String[] a = line.trim().split("\\s+");
        class_437 s = mc.field_1755;
        double scale = mc.method_22683().method_4495();
        double x = a.length > 2 ? Double.parseDouble(a[1]) : 0, y = a.length > 2 ? Double.parseDouble(a[2]) : 0;
        double lastX = mc.field_1729.method_1603() / scale, lastY = mc.field_1729.method_1604() / scale;
        if (a[0].matches("mouse|click|drag|release|scroll")) mc.field_1729.moveTo(x * scale, y * scale);
        class_11909 click = new class_11909(x, y, a[0].equals("click") && a.length > 3 ? Integer.parseInt(a[3]) : 0);
        int n = a.length > 1 && a[1].matches("\\d+") ? Integer.parseInt(a[1]) : 1;
        switch (a[0]) {
            case "size" -> { mc.method_22683().resize(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Double.parseDouble(a[3])); mc.method_15993(); }
            case "open" -> mc.method_1507(switch (a[1]) {
                case "title" -> new class_442();
                case "pause" -> new class_433();
                case "chat" -> new class_408();
                case "inventory" -> new class_490();
                case "options" -> new VanillaScreens.OptionsScreen();
                default -> null;
            });
            case "mouse" -> { }
            case "click" -> { if (s != null) s.method_25402(click, false); }
            case "drag" -> { if (s != null) s.method_25403(click, x - lastX, y - lastY); }
            case "release" -> { if (s != null) s.method_25406(click); }
            case "scroll" -> { if (s != null) s.method_25401(x, y, 0, Double.parseDouble(a[3])); }
            case "key" -> {
                if (s != null) s.method_25404(new class_11908(n));
                else class_304.method_1420(new class_3675.class_306(n));
            }
            case "tick" -> { for (int i = 0; i < n; i++) mc.method_1574(); }
            case "frames" -> { for (int i = 0; i < n; i++) { lastFrame = mc.method_1523(); Thread.sleep(16); } }
            case "attack" -> {
                boolean falling = a.length > 1 && a[1].equals("falling");
                mc.field_1724.field_6017 = falling ? 1.5 : 0;
                mc.field_1724.field_5952 = !falling;
                for (AttackEntityCallback l : AttackEntityCallback.EVENT.listeners())
                    l.interact(mc.field_1724, null, class_1268.field_5808, new class_1297(), null);
            }
            case "focus" -> { if (s != null) s.method_25395(new class_342()); }
            case "hold" -> mc.field_1724.field_7512.method_34254(new class_1799(n));
            case "png" -> {
                if (lastFrame == null) lastFrame = mc.method_1523();
                ImageIO.write(lastFrame, "png", new File(a[1]));
                System.out.println("wrote " + a[1]);
            }
            default -> System.out.println("unknown command: " + line);
        }
    }
}
