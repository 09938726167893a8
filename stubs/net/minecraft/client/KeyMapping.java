// Stand-in for Minecraft 26.1's KeyMapping: reports the state the host gave it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private final String name;
    private final int key;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
    }

    public String getName() { return name; }

    public boolean isDown() { return down; }

    public void setDown(boolean down) { this.down = down; }

    /** The bound key as a player reads it: the character it types, or its code. */
    public Component getTranslatedKeyMessage() {
        if (key == GLFW.GLFW_KEY_UNKNOWN) return Component.literal("Not Bound");
        // Unlike the game, keys such as Tab show as their code: Key 258.
        return Component.literal(key > 32 && key < 127 ? String.valueOf((char) key) : "Key " + key);
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
