package net.minecraft;

/** Stand-in for Minecraft 1.21.9's Identifier (class_2960): a namespace and a path. */
public record class_2960(String method_12836, String method_12832) {
    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

    /** Parses "namespace:path"; without a colon the namespace is minecraft. */
    public static class_2960 method_60654(String id) {
        int c = id.indexOf(':');
        return c < 0 ? new class_2960("minecraft", id) : new class_2960(id.substring(0, c), id.substring(c + 1));
    }

    @Override public String toString() { return method_12836 + ":" + method_12832; }
}
