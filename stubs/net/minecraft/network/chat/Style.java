// Stand-in for Minecraft 26.1's Style: only the text colour.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null);
    private final Integer color;

    private Style(Integer color) { this.color = color; }

    public Style withColor(int rgb) { return new Style(rgb & 0xFFFFFF); }

    /** The RGB colour, or null to keep the parent's. */
    public Integer getColor() { return color; }
}
