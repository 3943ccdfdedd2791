// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraft.server.level;

public class ServerLevel {
    private final ServerChunkCache chunkSource;

    public ServerLevel(ServerChunkCache chunkSource) {
        this.chunkSource = chunkSource;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }
}
