/*
 * Static wrappers building class_2960 values from a namespace and path, or from one string.
 */
package com.velviro.cursorvisuals;

import net.minecraft.class_2960;

/**
 * Factory for Identifier instances.
 */
public final class Rl {
    public static class_2960 of(String ns, String path) {
        return class_2960.method_60655(ns, path);
    }
    public static class_2960 parse(String s) {
        return class_2960.method_60654(s);
    }
}
