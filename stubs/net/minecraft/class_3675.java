package net.minecraft;

/** Stand-in for Minecraft 1.21.9's InputUtil (class_3675): keys by GLFW code. */
public final class class_3675 {
    public static final class_306 field_16237 = new class_306(-1);

    public static class_306 method_15985(class_11908 input) { return new class_306(input.comp_4795()); }

    public enum class_307 { field_1668 }

    /** A key; the stand-in names printable keys by their character and the rest by code. */
    public record class_306(int code) {
        public int method_1444() { return code; }
        public class_2561 method_27445() {
            return class_2561.method_43470(code > 32 && code < 97 ? String.valueOf((char) code) : "Key " + code);
        }
    }
}
