/*
 * Boots the dedicated server through Main on a temporary game directory that holds one datapack
 * template, then expects the mod to have written its JSON config and listed that template's id in
 * the templates file.
 */
package com.welnerio.sgi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void serverStartWritesConfigAndTemplatesList(@TempDir Path gameDir) throws Exception {
        // Pack mypack, namespace mymod, path house/big, so the expected id is mymod:house/big.
        Path template = gameDir.resolve("world/datapacks/mypack/data/mymod/structures/house/big.nbt");
        Files.createDirectories(template.getParent());
        Files.createFile(template);

        Main.main(new String[] {"--gameDir", gameDir.toString()});

        assertTrue(Files.exists(gameDir.resolve("config/structure_generation_improver.json")));
        assertTrue(Files.readAllLines(gameDir.resolve("config/structure_generation_improver.templates.txt"))
                .contains("mymod:house/big"));
    }
}
