package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft 1.21.9's RenderPipeline: the stand-in DrawContext has one way to draw. */
public class RenderPipeline {
}
