// Stand-in for Minecraft 26.1's IntegratedServer: a singleplayer world, known by its level name.
package net.minecraft.client.server;

import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer {
    private final String levelName;

    public IntegratedServer(String levelName) { this.levelName = levelName; }

    public WorldData getWorldData() { return () -> levelName; }
}
