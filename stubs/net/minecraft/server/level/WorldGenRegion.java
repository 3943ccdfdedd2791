// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraft.server.level;

import net.minecraft.world.level.LevelHeightAccessor;

public class WorldGenRegion implements LevelHeightAccessor {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel m_6018_() {
        return level;
    }
}
