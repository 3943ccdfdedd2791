package com.welnerio.sgi.worldgen;

import com.welnerio.sgi.StructureGenerationImprover;
import com.welnerio.sgi.config.StructureConfigManager;
import com.welnerio.sgi.mixin.JigsawStructureAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

/**
 * Decides whether a generated structure start should receive SGI's
 * treatment, by sampling the chunk generator's surface and ocean-floor
 * heightmaps under the structure's pieces.
 */
public final class StructureFilter {
  /**
   * When the cache reaches this size it is cleared whole rather than trimmed, so later calls
   * evaluate again.
   */
  private static final int MAX_CACHE = 4096;
  /** Target number of samples per axis of the structure's bounding box. */
  private static final int MAX_SAMPLES_PER_AXIS = 6;
  /** Fraction of sampled columns that must be underground to reject it. */
  private static final double UNDERGROUND_RATIO = 0.6;

  public enum Verdict {
    /** The structure should be processed. */
    PROCESS,
    /** Matched the structure blacklist. */
    BLACKLISTED,
    /** Outside the configured Y range. */
    OUT_OF_HEIGHT_RANGE,
    /** Mostly below the local surface. */
    UNDERGROUND,
    /** Enough floating signals were found. */
    FLOATING,
    /** Enough sampled columns stand over water. */
    ON_WATER
  }

  /**
   * @param verdict      the decision
   * @param groundLevel  surface Y at the start chunk's origin (0 when
   *                     blacklisted or out of the height range)
   */
  public record Decision(Verdict verdict, int groundLevel) {
  }

  /**
   * Record equality lets the same id at the same start chunk share one cached decision.
   */
  private record Key(long startChunk, ResourceLocation id) {
  }

  /** Decisions keyed by start chunk and structure id. */
  private static final Map<Key, Decision> CACHE = new ConcurrentHashMap<>();

  private StructureFilter() {
  }

  public static void clearCache() {
    CACHE.clear();
  }

  public static Decision decide(WorldGenRegion region, StructureStart start,
                                ResourceLocation id, Holder<Structure> holder,
                                StructureConfigManager.Settings settings) {
    Key key = new Key(start.m_163625_().m_45588_(), id);
    Decision cached = CACHE.get(key);
    if (cached != null) {
      return cached;
    }
    Decision decision = evaluate(region, start, id, holder, settings);
    // Check and clear are separate steps, so concurrent callers can briefly exceed the cap. That
    // only costs memory or repeated work.
    if (CACHE.size() >= MAX_CACHE) {
      CACHE.clear();
    }
    CACHE.put(key, decision);
    if (decision.verdict() != Verdict.PROCESS) {
      StructureGenerationImprover.LOGGER.debug(
          "SGI skips {} at {}: {}", id, start.m_163625_(),
          decision.verdict());
    } else {
      StructureGenerationImprover.LOGGER.debug(
          "SGI processes {} at {} (ground level {})", id, start.m_163625_(),
          decision.groundLevel());
    }
    return decision;
  }

  private static Decision evaluate(WorldGenRegion region, StructureStart start,
                                   ResourceLocation id, Holder<Structure> holder,
                                   StructureConfigManager.Settings s) {
    ChunkGenerator generator = region.m_6018_().m_7726_().m_8481_();
    RandomState randomState = region.m_6018_().m_7726_().m_214994_();
    // The force list overrides the blacklist, the height range and all sampling, but the ground
    // level is still computed.
    if (s.forceList().matches(id, holder)) {
      return new Decision(Verdict.PROCESS, groundLevel(generator, randomState,
          region, start));
    }
    if (s.structureBlacklist().matches(id, holder)) {
      return new Decision(Verdict.BLACKLISTED, 0);
    }
    BoundingBox box = start.m_73601_();
    // Both configured bounds are inclusive. A value equal to either one passes.
    if (box.m_162396_() < s.minHeight() || box.m_162396_() > s.maxHeight()) {
      return new Decision(Verdict.OUT_OF_HEIGHT_RANGE, 0);
    }

    List<BoundingBox> pieces = new ArrayList<>();
    for (StructurePiece piece : start.m_73602_()) {
      BoundingBox pb = piece.m_73547_();
      if (pb != null) {
        pieces.add(pb);
      }
    }
    int ground = groundLevel(generator, randomState, region, start);
    if (pieces.isEmpty()) {
      return new Decision(Verdict.PROCESS, ground);
    }

    // For example, a 40-block span gives ceil(40/6) = 7. A 10-block span gives 2, which is raised
    // to 4, so small boxes get fewer samples.
    int span = Math.max(box.m_71056_(), box.m_71058_());
    int step = Math.max(4, (int) Math.ceil(span / (double) MAX_SAMPLES_PER_AXIS));
    int samples = 0;
    int underground = 0;
    int water = 0;
    int gapHits = 0;

    // Sampling starts half a step in from the box edge, so points sit near cell centres.
    for (int x = box.m_162395_() + step / 2; x <= box.m_162399_(); x += step) {
      for (int z = box.m_162398_() + step / 2; z <= box.m_162401_(); z += step) {
        int pieceMinY = Integer.MAX_VALUE;
        for (BoundingBox pb : pieces) {
          if (x >= pb.m_162395_() && x <= pb.m_162399_()
              && z >= pb.m_162398_() && z <= pb.m_162401_()
              && pb.m_162396_() < pieceMinY) {
            pieceMinY = pb.m_162396_();
          }
        }
        // Columns inside the overall box but under no piece are skipped and not counted as
        // samples.
        if (pieceMinY == Integer.MAX_VALUE) {
          continue;
        }
        int surface = generator.m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG,
            region, randomState);
        int floor = generator.m_214096_(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
            region, randomState);
        samples++;
        // The top of the whole structure lies more than 2 blocks below the
        // surface at this column.
        if (box.m_162400_() < surface - 2) {
          underground++;
        }
        // Surface well above the ocean floor: a water column.
        if (surface - floor > 2) {
          water++;
        }
        // The lowest piece here hangs higher above the surface than the
        // allowed air gap.
        if (pieceMinY - surface > s.floatingAirGap()) {
          gapHits++;
        }
      }
    }
    if (samples == 0) {
      return new Decision(Verdict.PROCESS, ground);
    }
    // With 10 samples, 6 underground columns reject the structure. This runs before the
    // autoSkipFloating check, so it applies even when floating skipping is off.
    if (underground >= samples * UNDERGROUND_RATIO) {
      return new Decision(Verdict.UNDERGROUND, ground);
    }
    if (!s.autoSkipFloating()) {
      return new Decision(Verdict.PROCESS, ground);
    }
    // Water is checked before the floating score. A structure over water reports ON_WATER even if
    // it would also score as floating.
    if (water / (double) samples >= s.waterColumnRatio()) {
      return new Decision(Verdict.ON_WATER, ground);
    }

    // Multi-signal floating decision: a full air-gap ratio counts twice, a
    // ratio of at least half the threshold, a jigsaw start without heightmap
    // projection and (if enabled) a NONE terrain adaptation count once each.
    // Two points mark the structure as floating.
    int score = 0;
    if (gapHits / (double) samples >= s.floatingColumnRatio()) {
      score += 2;
    } else if (gapHits / (double) samples >= s.floatingColumnRatio() * 0.5) {
      score++;
    }
    Structure structure = start.m_226861_();
    if (structure instanceof JigsawStructure jigsaw
        && ((JigsawStructureAccessor) (Object) jigsaw).sgi$getProjectStartToHeightmap().isEmpty()) {
      score++;
    }
    if (s.terrainAdaptationNoneHint() && structure.m_226620_() == TerrainAdjustment.NONE) {
      score++;
    }
    // For example, a gap ratio of half the threshold plus a jigsaw start without projection gives
    // 2 points, which means FLOATING.
    return new Decision(score >= 2 ? Verdict.FLOATING : Verdict.PROCESS, ground);
  }

  private static int groundLevel(ChunkGenerator generator, RandomState randomState,
                                 WorldGenRegion region, StructureStart start) {
    ChunkPos pos = start.m_163625_();
    // Sampled only at the start chunk's coordinates with the world-gen surface heightmap,
    // independent of the piece layout.
    return generator.m_214096_(pos.m_151390_(), pos.m_151393_(),
        Heightmap.Types.WORLD_SURFACE_WG, region, randomState);
  }
}
