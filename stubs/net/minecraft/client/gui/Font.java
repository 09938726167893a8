// Stand-in for Minecraft 26.1's Font: a fixed advance of 6 pixels a character.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return 6 * text.length(); }
}
