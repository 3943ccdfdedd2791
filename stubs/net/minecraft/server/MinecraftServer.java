// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class MinecraftServer {
    private final StructureTemplateManager structureTemplateManager;

    /** A server whose world lies in {@code <gameDir>/world}. */
    protected MinecraftServer(Path gameDir) {
        // Templates come only from world/datapacks here, not from game resources.
        this.structureTemplateManager = new StructureTemplateManager(gameDir.resolve("world").resolve("datapacks"));
    }

    public StructureTemplateManager m_236738_() {
        return structureTemplateManager;
    }
}
