// Stand-in for Minecraft 26.1's WorldData.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
