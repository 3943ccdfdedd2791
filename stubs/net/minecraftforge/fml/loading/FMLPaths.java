// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of("").toAbsolutePath();

    /** Set by the host's start, before any mod class loads. */
    public static void loadAbsolutePaths(Path rootPath) {
        // Creates no config folder, unlike Forge's.
        gameDir = rootPath.toAbsolutePath();
    }

    /** {@code <game dir>/config}. */
    public Path get() {
        return gameDir.resolve("config");
    }
}
