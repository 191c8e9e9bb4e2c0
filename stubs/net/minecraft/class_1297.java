package net.minecraft;

/** Stand-in for Minecraft 1.21.9's Entity (class_1297): fall distance, ground, water, vehicle and velocity. */
public class class_1297 {
    public double field_6017;          // fallDistance
    public boolean field_5952 = true;  // onGround
    public boolean field_5957;         // touchingWater
    public class_1297 field_6034;      // vehicle
    private class_243 velocity = new class_243(0, 0, 0);

    public boolean method_24828() { return field_5952; }
    public boolean method_5799() { return field_5957; }
    public boolean method_5765() { return field_6034 != null; }
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
}
