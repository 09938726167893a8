// Stand-in for Minecraft 26.1's MouseHandler: the cursor in window pixels, grabbed or free, and the button
// callback that the mod's mixin injects into. cursorPos and mouseButton are what GLFW would call.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import host.Mixins;
import net.minecraft.client.input.MouseButtonInfo;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public boolean isMouseGrabbed() { return mouseGrabbed; }

    /**
     * Unlike the game, grabbing or freeing keeps the cursor where it was instead of centring it.
     */
    public void grabMouse() { mouseGrabbed = true; }

    public void releaseMouse() { mouseGrabbed = false; }

    public double getScaledXPos(Window window) { return xpos * window.getGuiScaledWidth() / window.getScreenWidth(); }

    public double getScaledYPos(Window window) { return ypos * window.getGuiScaledHeight() / window.getScreenHeight(); }

    public void cursorPos(double x, double y) {
        xpos = x;
        ypos = y;
    }

    public void mouseButton(int button, int action) { onButton(1L, new MouseButtonInfo(button, 0), action); }

    private void onButton(long window, MouseButtonInfo info, int action) {
        if (Mixins.head(this, "onButton", window, info, action)) return;
        // In game, a press with the cursor free grabs it again.
        if (minecraft.screen == null && !mouseGrabbed && action == GLFW.GLFW_PRESS) grabMouse();
    }
}
