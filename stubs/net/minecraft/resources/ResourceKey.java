// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation location) {
        this.location = location;
    }
}
