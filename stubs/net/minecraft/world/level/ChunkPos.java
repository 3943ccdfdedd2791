// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraft.world.level;

public class ChunkPos {
    private final int x;
    private final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public long m_45588_() {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    /** Min block x. */
    public int m_151390_() {
        return x << 4;
    }

    /** Min block z. */
    public int m_151393_() {
        return z << 4;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
