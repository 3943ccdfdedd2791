// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
// In the game, Mixin makes this class implement JigsawStructureAccessor when it loads; no mixin
// runtime runs here, so it implements the interface itself.
package net.minecraft.world.level.levelgen.structure.structures;

import com.welnerio.sgi.mixin.JigsawStructureAccessor;

import java.util.Optional;

import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;

public final class JigsawStructure extends Structure implements JigsawStructureAccessor {
    private final Optional<Heightmap.Types> projectStartToHeightmap;

    public JigsawStructure(TerrainAdjustment terrainAdaptation, Optional<Heightmap.Types> projectStartToHeightmap) {
        super(terrainAdaptation);
        this.projectStartToHeightmap = projectStartToHeightmap;
    }

    @Override
    public Optional<Heightmap.Types> sgi$getProjectStartToHeightmap() {
        return projectStartToHeightmap;
    }
}
