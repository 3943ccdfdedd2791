// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class Registries {
    /** The structure registry's key. */
    public static final ResourceKey<Registry<Structure>> f_256944_ =
            new ResourceKey<>(new ResourceLocation("minecraft", "worldgen/structure"));

    private Registries() {
    }
}
