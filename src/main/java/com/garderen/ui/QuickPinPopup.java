/*
 * Shows a centered list of player names and pins whichever one is clicked. One shared instance
 * keeps the list and an open flag. open() sets them and frees the cursor, render() draws them each
 * frame, mouseClicked() hit-tests the same layout, and close() clears them. render() and
 * mouseClicked() compute the layout separately, so a change to one must be made in both.
 */
package com.garderen.ui;

import com.garderen.NotificationManager;
import com.garderen.manager.PinManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A small centered modal that lists candidate player names.
 * Clicking a name pins it; clicking outside the popup closes it.
 */
public class QuickPinPopup {
    public static final QuickPinPopup INSTANCE = new QuickPinPopup();

    private QuickPinPopup() {}

    private List<String> candidates;
    private boolean open = false;

    private static final int W = 160;
    private static final int ROW_H = 16;
    private static final int PADDING = 6;

    /**
     * The list is kept by reference and read by render and mouseClicked until close() drops it.
     */
    public void open(List<String> names) {
        this.candidates = names;
        this.open = true;
        // Frees the cursor so a row can be aimed at.
        Minecraft.getInstance().mouseHandler.releaseMouse();
    }

    public void close() {
        this.open = false;
        this.candidates = null;
        // A screen or edit mode keeps the cursor it freed.
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null && !TabListOverlay.INSTANCE.isEditMode()) mc.mouseHandler.grabMouse();
    }

    public boolean isOpen() { return open; }

    public void render(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        if (!open || candidates == null) return;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();

        // 28 is top padding, a 16-pixel header band and a gap (6+16+6), then one row per name and
        // bottom padding; three names give 28+48+6 = 82.
        int h = 28 + candidates.size() * ROW_H + PADDING;
        int x = sw / 2 - W / 2;
        int y = sh / 2 - h / 2;

        // Background
        context.fill(x, y, x + W, y + h, 0xDD111111);
        // Header
        context.text(font, "Choose player:", x + PADDING, y + PADDING + 4, -1);

        // Rows start just below the header band, matching the 28 counted in the height.
        int rowY = y + PADDING + 16 + PADDING;
        for (String name : candidates) {
            // The bounds are half-open, so the shared edge of two adjacent rows highlights only
            // the lower row.
            boolean hov = mouseX >= x + PADDING && mouseX < x + W - PADDING
                    && mouseY >= rowY && mouseY < rowY + ROW_H;
            if (hov) context.fill(x + PADDING, rowY, x + W - PADDING, rowY + ROW_H, 0x44FFFFFF);
            context.text(font, name, x + PADDING + 2, rowY + 4, -1);
            rowY += ROW_H;
        }
    }

    /**
     * Returns true whenever the popup is open, so every click is consumed; false leaves the click
     * to other handlers.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (!open || candidates == null) return false;
        Minecraft mc = Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        int h = 28 + candidates.size() * ROW_H + PADDING;
        int x = sw / 2 - W / 2;
        int y = sh / 2 - h / 2;

        int rowY = y + PADDING + 16 + PADDING;
        for (String name : candidates) {
            if (mx >= x + PADDING && mx < x + W - PADDING && my >= rowY && my < rowY + ROW_H) {
                PinManager.INSTANCE.addPin(name);
                NotificationManager.INSTANCE.push("Pinned " + name, 0x55FF55);
                // close() nulls the candidate list, so the method returns straight after instead
                // of continuing the loop.
                close();
                return true;
            }
            rowY += ROW_H;
        }
        // Outside — close.
        if (mx < x || mx >= x + W || my < y || my >= y + h) {
            close();
            return true;
        }
        return true; // swallow click inside popup
    }
}
