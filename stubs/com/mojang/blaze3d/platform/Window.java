// Stand-in for Minecraft 26.1's Window: a fixed size in pixels and a GUI scale.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getScreenWidth() { return width; }

    public int getScreenHeight() { return height; }

    /**
     * This rounds down; Minecraft rounds up.
     */
    public int getGuiScaledWidth() { return width / guiScale; }

    public int getGuiScaledHeight() { return height / guiScale; }
}
