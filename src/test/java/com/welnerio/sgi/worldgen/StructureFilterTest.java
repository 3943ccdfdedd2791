/*
 * Drives the structure filter's decide method with a one-piece structure start over a fake terrain
 * whose surface and ocean-floor heights come from mutable fields. Each test checks one rule: each
 * verdict, the force list, the auto-skip switch, the floating hints, or the decision cache. Every
 * decide call gets a new start chunk so that cached decisions don't leak between calls; only the
 * cache test reuses one chunk, on purpose.
 */
package com.welnerio.sgi.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welnerio.sgi.config.StructureConfigManager;
import com.welnerio.sgi.config.StructureConfigManager.IdMatcher;
import com.welnerio.sgi.worldgen.StructureFilter.Decision;
import com.welnerio.sgi.worldgen.StructureFilter.Verdict;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StructureFilterTest {
    static final ResourceLocation ID = new ResourceLocation("mymod", "ship");
    /**
     * A plain BURY structure, the baseline that carries no floating hint in the hint test.
     */
    static final Structure PLAIN = new Structure(TerrainAdjustment.BURY) {
    };

    /** Surface height where x < 8 and elsewhere; the ocean floor lies {@code depth} below it. */
    int surfaceWest;
    int surfaceEast;
    /**
     * Zero until a test sets it, so the ocean floor matches the surface; JUnit builds a new
     * instance for each test, which resets this field and chunkX.
     */
    int depth;
    int chunkX;
    /**
     * The generator reads the fields on every call, so changing them between decide calls changes
     * the terrain the filter samples.
     */
    final WorldGenRegion region = new WorldGenRegion(new ServerLevel(new ServerChunkCache(new ChunkGenerator() {
        @Override
        public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
            // The piece spans x 0 to 15, so surfaceWest covers its west half and surfaceEast its
            // east half.
            int surface = x < 8 ? surfaceWest : surfaceEast;
            // Any heightmap other than WORLD_SURFACE_WG, here OCEAN_FLOOR_WG, lies depth blocks
            // lower, so a nonzero depth puts water over the floor.
            return type == Heightmap.Types.WORLD_SURFACE_WG ? surface : surface - depth;
        }
    }, new RandomState())));

    @BeforeEach
    void flatTerrain() {
        // The cache is static and chunkX restarts at 0 in every new instance, so without this,
        // decisions left by another test would answer instead.
        StructureFilter.clearCache();
        surfaceWest = surfaceEast = 64;
    }

    static StructureConfigManager.Settings settings(int min, int max, boolean autoSkip, boolean noneHint,
                                                    List<String> blacklist, List<String> force) {
        // The numbers between autoSkip and noneHint are fixed for every test; the foundation
        // blacklist and the shell settings stay empty.
        return new StructureConfigManager.Settings(min, max, autoSkip, 8, 0.8, 0.6, noneHint,
                IdMatcher.compile(blacklist), IdMatcher.compile(List.of()), IdMatcher.compile(force), Map.of());
    }

    static final StructureConfigManager.Settings DEFAULT = settings(0, 512, true, false, List.of(), List.of());

    /** A 16 x 16 piece from y 64 to 70 in a new start chunk, so no cached decision applies. */
    Decision decide(Structure structure, StructureConfigManager.Settings s) {
        StructurePiece piece = new StructurePiece(new BoundingBox(0, 64, 0, 15, 70, 15)) {
        };
        return StructureFilter.decide(region, new StructureStart(structure, new ChunkPos(chunkX++, 0), List.of(piece)), ID, null, s);
    }

    Verdict verdict(Structure structure, StructureConfigManager.Settings s) {
        return decide(structure, s).verdict();
    }

    @Test
    void eachVerdict() {
        // The piece's bottom at 64 sits on flat terrain at 64, so it is processed with height 64;
        // the blacklist and height-range rejections carry 0 instead.
        assertEquals(new Decision(Verdict.PROCESS, 64), decide(PLAIN, DEFAULT));
        assertEquals(new Decision(Verdict.BLACKLISTED, 0), decide(PLAIN, settings(0, 512, true, false, List.of("mymod.*"), List.of())));
        // min = max = 64 still passes, so both bounds are inclusive.
        assertEquals(Verdict.PROCESS, verdict(PLAIN, settings(64, 64, true, false, List.of(), List.of())));
        assertEquals(new Decision(Verdict.OUT_OF_HEIGHT_RANGE, 0), decide(PLAIN, settings(65, 512, true, false, List.of(), List.of())));
        assertEquals(Verdict.OUT_OF_HEIGHT_RANGE, verdict(PLAIN, settings(0, 63, true, false, List.of(), List.of())));
        // A surface of 100 lies above the piece's top at 70.
        surfaceWest = surfaceEast = 100;
        assertEquals(new Decision(Verdict.UNDERGROUND, 100), decide(PLAIN, DEFAULT));
        // A surface of 40 leaves 24 blocks of air under the piece's bottom at 64.
        surfaceWest = surfaceEast = 40;
        assertEquals(Verdict.FLOATING, verdict(PLAIN, DEFAULT));
        // The ocean floor now lies at 30, under a surface of 40, and the water verdict is expected
        // to win over floating.
        depth = 10;
        assertEquals(Verdict.ON_WATER, verdict(PLAIN, DEFAULT));
    }

    @Test
    void forceListBeatsBlacklistAndDetection() {
        surfaceWest = surfaceEast = 40;
        // The force list beats both the * blacklist and the floating terrain, and the reported
        // height is the sampled 40.
        assertEquals(new Decision(Verdict.PROCESS, 40),
                decide(PLAIN, settings(0, 512, true, false, List.of("*"), List.of("mymod:ship"))));
    }

    @Test
    void autoSkipOffStillRejectsUndergroundButKeepsFloating() {
        StructureConfigManager.Settings off = settings(0, 512, false, false, List.of(), List.of());
        surfaceWest = surfaceEast = 100;
        assertEquals(Verdict.UNDERGROUND, verdict(PLAIN, off));
        surfaceWest = surfaceEast = 40;
        assertEquals(Verdict.PROCESS, verdict(PLAIN, off));
    }

    @Test
    void hintsAddAPointToHalfTheAirGapRatio() {
        // Only x 0 to 7 drops to 40, so half the columns have a gap; that alone is not expected to
        // count as floating.
        surfaceWest = 40;
        assertEquals(Verdict.PROCESS, verdict(PLAIN, DEFAULT));
        // A jigsaw start not projected to a heightmap adds the hint that tips it to floating;
        // projecting to WORLD_SURFACE_WG adds no hint.
        assertEquals(Verdict.FLOATING, verdict(new JigsawStructure(TerrainAdjustment.BURY, Optional.empty()), DEFAULT));
        assertEquals(Verdict.PROCESS,
                verdict(new JigsawStructure(TerrainAdjustment.BURY, Optional.of(Heightmap.Types.WORLD_SURFACE_WG)), DEFAULT));
        Structure none = new Structure(TerrainAdjustment.NONE) {
        };
        // TerrainAdjustment.NONE counts as a hint only when the noneHint setting is on.
        assertEquals(Verdict.PROCESS, verdict(none, DEFAULT));
        assertEquals(Verdict.FLOATING, verdict(none, settings(0, 512, true, true, List.of(), List.of())));
    }

    @Test
    void decisionStaysCachedUntilLoadConfig() {
        // One fixed start chunk, reused so that later calls hit the cache.
        StructurePiece piece = new StructurePiece(new BoundingBox(0, 64, 0, 15, 70, 15)) {
        };
        StructureStart start = new StructureStart(PLAIN, new ChunkPos(-5, 7), List.of(piece));
        assertEquals(Verdict.PROCESS, StructureFilter.decide(region, start, ID, null, DEFAULT).verdict());
        surfaceWest = surfaceEast = 40;
        // The terrain now floats, yet the cached PROCESS for this chunk and id is returned.
        assertEquals(Verdict.PROCESS, StructureFilter.decide(region, start, ID, null, DEFAULT).verdict());
        // A different id misses the cache and sees the new terrain.
        assertEquals(Verdict.FLOATING, StructureFilter.decide(region, start, new ResourceLocation("mymod", "other"), null, DEFAULT).verdict());
        // loadConfig is expected to clear the cache; passing DEFAULT explicitly keeps whatever
        // config it reads from affecting the verdict.
        StructureConfigManager.loadConfig();
        assertEquals(Verdict.FLOATING, StructureFilter.decide(region, start, ID, null, DEFAULT).verdict());
    }
}
