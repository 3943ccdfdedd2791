// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
    private final TerrainAdjustment terrainAdaptation;

    protected Structure(TerrainAdjustment terrainAdaptation) {
        this.terrainAdaptation = terrainAdaptation;
    }

    public TerrainAdjustment m_226620_() {
        return terrainAdaptation;
    }
}
