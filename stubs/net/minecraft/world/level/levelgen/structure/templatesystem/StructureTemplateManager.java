// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Path datapacks;

    public StructureTemplateManager(Path datapacks) {
        this.datapacks = datapacks;
    }

    /** Each {@code <pack>/data/<namespace>/structures/<path>.nbt} of the world's data packs, as {@code <namespace>:<path>}. */
    public Stream<ResourceLocation> m_230355_() {
        if (!Files.isDirectory(datapacks)) {
            return Stream.empty();
        }
        // Walks only unzipped pack folders, while the game's manager also lists zipped packs, mod
        // and vanilla resources, and generated templates.
        try (Stream<Path> files = Files.walk(datapacks)) {
            List<ResourceLocation> ids = files.map(datapacks::relativize)
                    .filter(p -> p.getNameCount() > 4 && p.getName(1).toString().equals("data")
                            && p.getName(3).toString().equals("structures") && p.toString().endsWith(".nbt"))
                    .map(p -> {
                        String path = p.subpath(4, p.getNameCount()).toString().replace(p.getFileSystem().getSeparator(), "/");
                        return ResourceLocation.m_135820_(p.getName(2) + ":" + path.substring(0, path.length() - 4));
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            return ids.stream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
