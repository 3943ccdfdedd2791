// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

/**
 * Holds a structure, its start chunk and its pieces, and unions the piece boxes.
 */
public final class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = pieces;
    }

    public ChunkPos m_163625_() {
        return chunkPos;
    }

    public List<StructurePiece> m_73602_() {
        return pieces;
    }

    /** The box enclosing all pieces. */
    public BoundingBox m_73601_() {
        // Recomputed on each call, without padding; the game caches this box and widens it unless
        // terrain adaptation is NONE.
        List<BoundingBox> boxes = pieces.stream().map(StructurePiece::m_73547_).toList();
        if (boxes.isEmpty()) {
            throw new IllegalStateException("A structure start without pieces has no bounding box");
        }
        return new BoundingBox(
                boxes.stream().mapToInt(BoundingBox::m_162395_).min().getAsInt(),
                boxes.stream().mapToInt(BoundingBox::m_162396_).min().getAsInt(),
                boxes.stream().mapToInt(BoundingBox::m_162398_).min().getAsInt(),
                boxes.stream().mapToInt(BoundingBox::m_162399_).max().getAsInt(),
                boxes.stream().mapToInt(BoundingBox::m_162400_).max().getAsInt(),
                boxes.stream().mapToInt(BoundingBox::m_162401_).max().getAsInt());
    }

    public Structure m_226861_() {
        return structure;
    }
}
