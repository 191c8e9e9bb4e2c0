/*
 * Draws every UI shape here with axis-aligned filled rectangles, as calls to method_25294 on the
 * given class_332, and keeps no state between calls. fillRnd and border build rounded corners row
 * by row from a circle, and gradH and gradV draw one-pixel strips. The widget methods (glass,
 * sidebar, card, toggle, slider, hueBar, swatch) stack these calls in a fixed order, with shadow
 * first and accents last, so that each later fill lands on top. Colours are 0xAARRGGBB ints, and
 * lerpColor and mulAlpha derive the hover and animation shades from the palette.
 */
package com.velviro.cursorvisuals.ui;

import com.velviro.cursorvisuals.Config;

import net.minecraft.class_332;

// UI rendering primitives.
public final class UiDraw {

    // PALETTE  (0xAARRGGBB)
    public static final int ACCENT     = 0xFF8B7CFF; // violet
    public static final int ACCENT2    = 0xFF63E6FF; // cyan
    public static final int ACCENT_BG  = 0x288B7CFF; // low-alpha tint
    public static final int WIN_BG     = 0xBE0B0C0E;
    public static final int SIDE_BG    = 0x25FFFFFF;
    public static final int TOPBAR_BG  = 0x880A0C14;
    public static final int CARD_BG    = 0x55111316;
    public static final int CARD_HOV   = 0x6A171B22;
    public static final int CARD_ACT   = 0x35FFFFFF;
    public static final int BORDER     = 0x22FFFFFF;
    public static final int BORDER_HOV = 0x44FFFFFF;
    public static final int TXT_HI     = 0xF0F5F7FF;
    public static final int TXT_MID    = 0xBCC8D8E8;
    public static final int TXT_DESC   = 0x99B4C4D4;
    public static final int TXT_LO     = 0x50A8B8C8;
    public static final int TOG_ON_A   = 0xFF5F62F1;
    public static final int TOG_ON_B   = 0xFF8B7CFF;
    public static final int TOG_OFF    = 0xFF1C2030;
    public static final int KNOB_ON    = 0xFFFFFFFF;
    public static final int KNOB_OFF   = 0xFF404660;
    public static final int SEP        = 0x0CFFFFFF;

    // ROUNDED RECT
    public static void fillRnd(class_332 g, int x, int y, int w, int h, int r, int color) {
        if (w <= 0 || h <= 0) return;
        // Clamps the radius to half the shorter side so the top and bottom corner bands cannot
        // overlap: w=10, h=4, r=6 gives r=2.
        r = Math.min(r, Math.min(w / 2, h / 2));
        // With a radius of 0 or 1 there is no visible curve, so a plain rectangle is drawn.
        if (r <= 1) { g.method_25294(x, y, x + w, y + h, color); return; }
        // These three fills cover everything except the top and bottom r rows beside the corners,
        // which the loop fills.
        g.method_25294(x + r,     y,         x + w - r, y + h,   color);
        g.method_25294(x,         y + r,     x + r,      y + h-r, color);
        g.method_25294(x + w - r, y + r,     x + w,      y + h-r, color);
        for (int i = 0; i < r; i++) {
            // Inset of row i from the circle of radius r, measured at that row's edge nearer the
            // straight part. For r=6, row 0 gives 6-ceil(sqrt(36-25)) = 6-4 = 2, and row 5 gives
            // 6-6 = 0, so the first row is narrowest and the inset shrinks to 0 where it meets the
            // straight sides.
            int off = r - (int) Math.ceil(Math.sqrt((double) r*r - (double)(r-1-i)*(r-1-i)));
            g.method_25294(x + off,     y + i,     x + w- off, y + i + 1,  color);
            // Mirrors the same inset onto the bottom rows.
            g.method_25294(x + off,     y + h-i-1, x + w- off, y + h-i,    color);
        }
    }
    public static void fillRnd(class_332 g, int x, int y, int w, int h, int color) {
        fillRnd(g, x, y, w, h, 6, color);
    }

    /**
     * Unlike fillRnd, this method does not clamp r, so its outline only follows the fill's corners
     * when r is at most w/2 and h/2.
     */
    public static void border(class_332 g, int x, int y, int w, int h, int r, int color) {
        if (r <= 1) {
            g.method_25294(x, y, x + w, y + 1, color);  g.method_25294(x, y + h - 1, x + w, y + h, color);
            g.method_25294(x, y, x + 1, y + h, color);  g.method_25294(x + w - 1, y, x + w, y + h, color);
            return;
        }
        g.method_25294(x + r, y,         x + w - r, y + 1,     color);
        g.method_25294(x + r, y + h - 1, x + w - r, y + h,     color);
        g.method_25294(x, y + r,         x + 1,     y + h - r, color);
        g.method_25294(x + w - 1, y + r, x + w,     y + h - r, color);
        for (int i = 0; i < r; i++) {
            // Uses the same offset formula as fillRnd, so each corner pixel sits on the edge of
            // the matching fill; each row adds one pixel per corner.
            int off = r - (int) Math.ceil(Math.sqrt((double) r*r - (double)(r-1-i)*(r-1-i)));
            g.method_25294(x + off,         y + i,          x + off + 1,         y + i + 1, color);
            g.method_25294(x + w - off - 1, y + i,          x + w - off,         y + i + 1, color);
            g.method_25294(x + off,         y + h - i - 1,  x + off + 1,         y + h-i,   color);
            g.method_25294(x + w - off - 1, y + h - i - 1,  x + w - off,         y + h-i,   color);
        }
    }

    // GRADIENTS
    public static void gradH(class_332 g, int x, int y, int w, int h, int c1, int c2) {
        for (int i = 0; i < w; i++)
            g.method_25294(x+i, y, x+i+1, y+h, lerpColor(c1, c2, (float) i / Math.max(1, w-1)));
    }
    public static void gradV(class_332 g, int x, int y, int w, int h, int c1, int c2) {
        for (int i = 0; i < h; i++)
            g.method_25294(x, y+i, x+w, y+i+1, lerpColor(c1, c2, (float) i / Math.max(1, h-1)));
    }

    // GLASS WINDOW
    public static void glass(class_332 g, int x, int y, int w, int h) {
        int r = 12;
        for (int s = 7; s >= 1; s--) { // outer glow soft shadow
            // Seven translucent black layers. Outer ones (s=7) have alpha 4 and inner ones (s=1)
            // have alpha 24, and each is shifted down by s, so the shadow is heavier below the
            // window.
            int a = (int)(28 * (8-s) / 7f);
            fillRnd(g, x-s, y+s, w+s*2, h+s, r+s, a << 24);
        }
        fillRnd(g, x, y, w, h, r, WIN_BG);                        // base
        // Both highlights fade to fully transparent, so they only tint the area near the top edge.
        gradV(g, x+r, y+1, w-r*2, 20, 0x0EFFFFFF, 0x0000000);     // top inner light
        gradH(g, x+1, y+1, 50, 12,    0x068B7CFF, 0x0000000);      // corner glow top-left
        border(g, x, y, w, h, r, BORDER);                         // subtle border
        gradH(g, x+r, y, w-r*2, 1, ACCENT, ACCENT2);              // bright top-edge line
    }

    // SIDEBAR
    public static void sidebar(class_332 g, int x, int y, int w, int h) {
        int r = 10;
        fillRnd(g, x+5, y+5, w-10, h-10, r, SIDE_BG);
        border(g,  x+5, y+5, w-10, h-10, r, 0x14FFFFFF);
    }

    // ACTION CARD
    public static void card(class_332 g, int x, int y, int w, int h, float hov, boolean active) {
        int r = 8;
        fillRnd(g, x+1, y+2, w-2, h, r, 0x14000000); // drop shadow
        // The active state overrides hover. Below 0.01 hover the plain card colour is used without
        // interpolation.
        int bg = active ? 0x40202840 : (hov > 0.01f ? lerpColor(CARD_BG, CARD_HOV, hov) : CARD_BG);
        fillRnd(g, x, y, w, h, r, bg);
        int bc = active ? mulAlpha(ACCENT, 0.5f) : (hov > 0.4f ? BORDER_HOV : BORDER);
        border(g, x, y, w, h, r, bc);
        if (active) {
            // A 2px accent bar on the left edge between the corner arcs, with faded 1px stubs
            // running into each arc.
            g.method_25294(x, y+r,     x+2, y+h-r, ACCENT);
            g.method_25294(x, y+r-2,   x+1, y+r,   mulAlpha(ACCENT, 0.4f));
            g.method_25294(x, y+h-r,   x+1, y+h-r+2, mulAlpha(ACCENT, 0.4f));
        }
    }

    // TOGGLE SWITCH  (w=36, h=16)
    public static void toggle(class_332 g, int x, int y, float knobAnim, float hov) {
        // knobAnim runs 0..1 and the switch counts as on past its midpoint, which picks the track
        // and knob colours.
        boolean on = knobAnim > 0.5f;
        int pw=36, ph=16;
        // track
        if (on) {
            int tc = lerpColor(TOG_OFF, TOG_ON_A, knobAnim);
            fillRnd(g, x, y, pw, ph, ph/2, tc);
            // The fill spans the knob's travel, pw-ph = 20px, scaled by knobAnim.
            int fillW = (int)(knobAnim * (pw - ph));
            if (fillW > 0) gradH(g, x+ph/2, y+1, Math.min(fillW, pw-ph), ph-2, TOG_ON_A, TOG_ON_B);
        } else {
            fillRnd(g, x, y, pw, ph, ph/2, TOG_OFF);
        }
        // hover bright overlay
        if (hov > 0.01f) fillRnd(g, x, y, pw, ph, ph/2, mulAlpha(0xFFFFFFFF, 0.09f * hov));
        // border
        border(g, x, y, pw, ph, ph/2, BORDER);
        // knob
        float kx = x + 2 + knobAnim * (pw - ph);
        // The knob is 12px and moves from x+2 to x+22 as knobAnim goes from 0 to 1.
        int ikx = (int) kx, kd = ph - 4;
        fillRnd(g, ikx, y+2, kd, kd, kd/2, on ? KNOB_ON : KNOB_OFF);
        // glow
        float glowA = (on ? 0.30f : 0f) + hov * 0.18f;
        if (glowA > 0.01f)
            fillRnd(g, ikx-1, y+1, kd+2, kd+2, kd/2+1, mulAlpha(on ? ACCENT : 0xFFFFFFFF, glowA));
    }

    // SLIDER
    public static void slider(class_332 g, int x, int y, int w, float norm, float hov) {
        int cy = y + 6;
        g.method_25294(x, cy-2, x+w, cy+2, 0x2AFFFFFF);       // track
        // norm is expected in 0..1. Negative values clamp to no fill, but values above 1 are not
        // capped.
        int fw = Math.max(0, (int)(norm * w));
        if (fw > 0) gradH(g, x, cy-2, fw, 4, TOG_ON_A, lerpColor(TOG_ON_A, ACCENT, norm));
        int kcx = x + fw;
        // outer glow on hover
        if (hov > 0.01f) fillRnd(g, kcx-9, cy-9, 18, 18, 9, mulAlpha(ACCENT, 0.22f * hov));
        // knob
        int kr = Math.round(5f + hov * 1.5f);
        // The knob radius grows from 5 to 7 at full hover, since Math.round(6.5) is 7.
        fillRnd(g, kcx-kr, cy-kr, kr*2, kr*2, kr, KNOB_ON);
    }

    // HUE GRADIENT BAR
    public static void hueBar(class_332 g, int x, int y, int w, int h, float val) {
        int r = h / 2;
        fillRnd(g, x, y, w, h, r, 0xFF101420); // dark backing under the gradient
        // Columns skip the r pixels at each end so the gradient stays inside the rounded ends. For
        // w=120 and h=10, i runs 5..114, with hues about 0.05..1.14.
        for (int i = r; i < w-r; i++) {
            // The i/w fraction is scaled by 1.2, as a click on the bar is, so the bar shows hues 0
            // to 1.2, inside its rounded ends.
            float frac = (float) i / w * 1.2f; // hue range 0..1.2
            float[] rgb = Config.hueToRgb(frac);
            // Channels are not clamped, so hueToRgb must return values in 0..1 for the packed
            // colour to stay opaque RGB.
            int c = 0xFF000000 | ((int)(rgb[0]*255)<<16) | ((int)(rgb[1]*255)<<8) | (int)(rgb[2]*255);
            g.method_25294(x+i, y+1, x+i+1, y+h-1, c);
        }
        border(g, x, y, w, h, r, BORDER);
        // thumb indicator
        int kx = x + (int)(val / 1.2f * w);
        // kx inverts the bar's 1.2 scale: val 0.6 with w=120 lands at x+60. The white 3px bar is
        // drawn first and the black 1px line over its centre.
        g.method_25294(kx-1, y-1, kx+2, y+h+1, 0xFFFFFFFF);
        g.method_25294(kx, y, kx+1, y+h, 0xFF000000);
    }

    // COLOUR SWATCH (circle with current hue)
    public static void swatch(class_332 g, int cx, int cy, int size, float hue) {
        float[] rgb = Config.hueToRgb(hue);
        int c = 0xFF000000 | ((int)(rgb[0]*255)<<16) | ((int)(rgb[1]*255)<<8) | (int)(rgb[2]*255);
        // A radius of size/2 makes the rounded square a circle.
        fillRnd(g, cx, cy, size, size, size/2, c);
        border(g, cx, cy, size, size, size/2, 0x30FFFFFF);
    }

    // ── Color utils ─────────────────────────────────────────────
    public static int lerp(int a, int b, float t) { return (int)(a + (b - a) * t); }
    public static int lerpColor(int a, int b, float t) {
        // Clamps t, then interpolates each channel on its own, with truncation. Alpha 0x55 to 0x6A
        // at t=0.5 gives 85+10.5 = 95.
        t = Math.max(0, Math.min(1, t));
        return lerp((a>>24)&0xFF,(b>>24)&0xFF,t)<<24 | lerp((a>>16)&0xFF,(b>>16)&0xFF,t)<<16
             | lerp((a>>8)&0xFF,(b>>8)&0xFF,t)<<8    | lerp(a&0xFF,b&0xFF,t);
    }
    public static int mulAlpha(int color, float f) {
        // Scales only the alpha and caps it at 255, so a factor above 1 can raise opacity. RGB is
        // kept unchanged.
        int a = Math.min(255, (int)(((color>>24)&0xFF) * f));
        return (a<<24) | (color & 0xFFFFFF);
    }

    private UiDraw() {}
}
