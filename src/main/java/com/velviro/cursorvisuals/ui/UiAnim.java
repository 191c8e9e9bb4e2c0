package com.velviro.cursorvisuals.ui;

// Eased UI value: each tick moves it a share of the way to its target.
public final class UiAnim {
    private float value;

    public UiAnim(float value) { this.value = value; }

    /**
     * Moves speed of the remaining distance toward target and returns the new value. It lands on
     * the target once within 0.001.
     */
    public float tick(float target, float speed) {
        value += (target - value) * speed;
        if (Math.abs(target - value) < 0.001f) value = target;
        return value;
    }

    public float get() { return value; }

    public void set(float value) { this.value = value; }

    /** Cubic ease-out of t in 0..1. */
    public static float easeOut3(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }
}
