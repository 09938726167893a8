// Stand-in for Minecraft 26.1's GuiGraphicsExtractor: records each fill, sprite and text, in drawing order,
// instead of rendering it. Colours are ARGB.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        drawn.add(String.format("fill %d,%d %d,%d %08X", x1, y1, x2, y2, argb));
    }

    public void blitSprite(Identifier sprite, int x, int y, int width, int height) {
        drawn.add(String.format("sprite %d,%d %s", x, y, sprite));
    }

    public void text(Font font, String text, int x, int y, int argb) {
        drawn.add(String.format("text %d,%d %08X %s", x, y, argb, text));
    }

    /** Draws each part of a styled text in its own colour, or its parent's. */
    public void text(Font font, Component text, int x, int y, int argb) { textParts(font, text, x, y, argb); }

    private int textParts(Font font, Component text, int x, int y, int argb) {
        Integer rgb = text.getStyle().getColor();
        int color = rgb == null ? argb : argb & 0xFF000000 | rgb;
        if (!text.getContents().isEmpty()) text(font, text.getContents(), x, y, color);
        x += font.width(text.getContents());
        for (Component sibling : text.getSiblings()) x = textParts(font, sibling, x, y, color);
        return x;
    }
}
