// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    /** Whether this holder is in the given tag. */
    boolean m_203656_(TagKey<T> tag);
}
