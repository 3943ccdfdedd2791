// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/**
 * Extends no Event here, unlike Forge's.
 */
public class ServerAboutToStartEvent {
    private final MinecraftServer server;

    public ServerAboutToStartEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
