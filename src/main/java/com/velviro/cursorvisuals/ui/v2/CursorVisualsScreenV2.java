package com.velviro.cursorvisuals.ui.v2;

import net.minecraft.class_2561;
import net.minecraft.class_437;

// The config screen of another version; ConfigScreen.isOpen() still counts it as the menu.
public class CursorVisualsScreenV2 extends class_437 {
    protected CursorVisualsScreenV2(class_2561 title) { super(title); }
}
