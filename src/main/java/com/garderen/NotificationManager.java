/*
 * Shows short text toasts in the top-right corner of the HUD. push queues a toast, tick ages every
 * toast and removes expired ones, and render draws what remains each frame. GardeRenMod calls tick
 * once per client tick and render from its HUD element, so lifetimes count in ticks, not frames. A
 * toast stays fully visible for a fixed time, fades out, then leaves the queue.
 */
package com.garderen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class NotificationManager {

    public static final NotificationManager INSTANCE = new NotificationManager();

    private NotificationManager() {}

    /**
     * At 20 ticks per second, 80 ticks is 4 seconds of full visibility before the fade starts.
     */
    private static final int TOAST_DURATION_TICKS = 80; // 4 seconds
    private static final int FADE_TICKS            = 15;
    private static final int TOAST_H               = 18;
    private static final int TOAST_PADDING         = 6;
    private static final int MARGIN                = 8;  // distance from screen edge

    private final Deque<Toast> queue = new ArrayDeque<>();

    public void push(String message, int color) {
        queue.addLast(new Toast(message, color));
    }

    public void tick() {
        for (Toast t : queue) t.tick();
        // Removal needs age above 95 (80 + 15), so a toast is dropped on the tick its age reaches
        // 96.
        queue.removeIf(t -> t.age > TOAST_DURATION_TICKS + FADE_TICKS);
    }

    public void render(GuiGraphicsExtractor context) {
        if (queue.isEmpty()) return;

        Minecraft mc   = Minecraft.getInstance();
        Font font      = mc.font;
        int sw         = mc.getWindow().getGuiScaledWidth();

        // Copied into a list because indexed access is needed to walk from the newest toast back
        // to the oldest.
        List<Toast> toasts = new ArrayList<>(queue);
        int y = MARGIN;

        // The newest toast is drawn at the top, and older ones stack below it.
        for (int i = toasts.size() - 1; i >= 0; i--) {
            Toast t = toasts.get(i);
            int alpha = t.alpha();
            // A toast with zero alpha is skipped without using a row, so the toasts below it move
            // up.
            if (alpha <= 0) continue;

            int textW = font.width(t.message);
            int toastW = textW + TOAST_PADDING * 2;
            // Right-aligned: the toast's right edge sits MARGIN pixels from the screen edge,
            // whatever the text width.
            int x = sw - toastW - MARGIN;

            // background
            int bg = (alpha << 24) | 0x111111;
            context.fill(x, y, x + toastW, y + TOAST_H, bg);

            // text
            int fg = (alpha << 24) | (t.color & 0x00FFFFFF);
            context.text(font, t.message, x + TOAST_PADDING, y + TOAST_PADDING, fg);

            // Each row takes the toast height plus a 2-pixel gap, so rows start at y = 8, 28, 48,
            // and so on.
            y += TOAST_H + 2;
        }
    }

    private static class Toast {
        final String message;
        final int    color;
        int          age = 0;

        Toast(String m, int c) { this.message = m; this.color = c; }

        void tick() { age++; }

        /**
         * Alpha is 220 until age 80, then falls in a straight line. At age 87, fa = 7 and 220 × (1
         * − 7/15) cuts to 117. From age 95 it is 0.
         */
        int alpha() {
            if (age < TOAST_DURATION_TICKS) return 220;
            int fa = age - TOAST_DURATION_TICKS;
            if (fa >= FADE_TICKS)            return 0;
            return (int)(220f * (1f - fa / (float) FADE_TICKS));
        }
    }
}
