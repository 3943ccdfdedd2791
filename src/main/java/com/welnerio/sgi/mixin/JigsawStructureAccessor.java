package com.welnerio.sgi.mixin;

import java.util.Optional;

import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@link JigsawStructure}'s heightmap projection so
 * {@link com.welnerio.sgi.worldgen.StructureFilter} can read it as a
 * floating hint. Hint only — never sufficient on its own to declare a
 * structure floating.
 */
@Mixin(JigsawStructure.class)
public interface JigsawStructureAccessor {
  /**
   * Empty means the start is not projected onto a heightmap. The filter then adds one point toward
   * a floating verdict.
   */
  @Accessor("projectStartToHeightmap")
  Optional<Heightmap.Types> sgi$getProjectStartToHeightmap();
}
