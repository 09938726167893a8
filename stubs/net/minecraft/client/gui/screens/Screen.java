// Stand-in for Minecraft 26.1's Screen: the host opens one as the chat screen; the mod only asks whether one is open.
package net.minecraft.client.gui.screens;

public class Screen {
}
