package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft 1.21.9's KeyBinding (class_304): bound keys, counted presses, the code lookup. */
public class class_304 {
    static final List<class_304> ALL = new ArrayList<>();
    private static final Map<Integer, class_304> BY_CODE = new HashMap<>();
    final String id;
    class_3675.class_306 bound;
    private int timesPressed;

    /**
     * The input type and category are dropped, so the code is matched as a bare number with no
     * keyboard, scancode or mouse distinction, unlike Minecraft.
     */
    public class_304(String id, class_3675.class_307 type, int code, class_11900 category) {
        this.id = id;
        this.bound = new class_3675.class_306(code);
        ALL.add(this);
        BY_CODE.put(code, this);
    }

    /** A press of a key: counts for the binding that the code lookup gives. */
    public static void method_1420(class_3675.class_306 key) {
        class_304 b = BY_CODE.get(key.code());
        if (b != null) b.timesPressed++;
    }

    public static void method_1426() {
        BY_CODE.clear();
        for (class_304 b : ALL) BY_CODE.put(b.bound.code(), b);
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1415() { return bound.equals(class_3675.field_16237); }
    public boolean method_1417(class_11908 input) { return input.comp_4795() == bound.code(); }
    public void method_1422(class_3675.class_306 key) { bound = key; }
    public class_2561 method_16007() { return bound.method_27445(); }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
