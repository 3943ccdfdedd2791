/*
 * Exercises the config manager against one JSON file under a temporary game directory. The first
 * start writes every key, later starts merge the user's edits, bad values fall back to defaults or
 * are clamped, and malformed JSON is left as it is. Starts go through the server-about-to-start
 * handler with an anonymous server, while loadConfig rereads the file without one.
 */
package com.welnerio.sgi.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructureConfigManagerTest {
    /**
     * Static, so every test in the class shares one directory and one config file; each test
     * writes or deletes the file it relies on before starting.
     */
    @TempDir
    static Path gameDir;
    static Path config;

    @BeforeAll
    static void setGameDir() {
        // Must run before any start, so that config/ resolves inside the temporary directory.
        FMLPaths.loadAbsolutePaths(gameDir);
        config = gameDir.resolve("config/structure_generation_improver.json");
    }

    static void start() {
        // MinecraftServer is abstract, hence the empty subclass; its template manager reads
        // gameDir/world/datapacks.
        StructureConfigManager.onServerAboutToStart(new ServerAboutToStartEvent(new MinecraftServer(gameDir) {
        }));
    }

    static JsonObject read() throws IOException {
        return JsonParser.parseString(Files.readString(config)).getAsJsonObject();
    }

    static void write(String json) throws IOException {
        Files.createDirectories(config.getParent());
        Files.writeString(config, json);
    }

    @Test
    void freshStartWritesEveryKeyThenKeepsTheUsersEdits() throws IOException {
        Files.deleteIfExists(config);
        start();
        JsonObject fresh = read();
        // keySet keeps Gson's insertion order, so this also checks the order of the keys, the
        // comment_ keys included.
        assertEquals(List.of("comment_structure_height", "Min structure height", "Max structure height",
                "comment_floating", "Auto skip floating structures", "Floating air gap", "Floating column ratio",
                "Water column ratio", "Treat terrain adaptation none as floating hint", "comment_shell",
                "Shell settings", "comment_lists", "Structure blacklist", "Foundation blacklist", "Force list",
                "comment_templates"), List.copyOf(fresh.keySet()));
        assertEquals("[\"minecraft.*\"]", fresh.get("Structure blacklist").toString());
        assertEquals("[\"minecraft.*\"]", fresh.get("Foundation blacklist").toString());
        assertEquals("[]", fresh.get("Force list").toString());

        // Expected merge: 40 is kept, the non-numeric max falls back to 512, the unknown key is
        // dropped, and a string where a list belongs becomes []. The absent Foundation blacklist
        // is written as [] rather than as its fresh default of minecraft.*.
        write("{\"Min structure height\": 40, \"Max structure height\": \"abc\", \"Unknown\": 1,"
                + " \"Structure blacklist\": [\"mymod:a\"], \"Force list\": \"mymod:b\"}");
        start();
        JsonObject merged = read();
        assertEquals(40, merged.get("Min structure height").getAsInt());
        assertEquals(512, merged.get("Max structure height").getAsInt());
        assertFalse(merged.has("Unknown"));
        assertEquals("[\"mymod:a\"]", merged.get("Structure blacklist").toString());
        assertEquals("[]", merged.get("Foundation blacklist").toString());
        assertEquals("[]", merged.get("Force list").toString());
        // The values held in memory are expected to match the merged file.
        assertEquals(40, StructureConfigManager.getMinStructureHeight());
        assertTrue(StructureConfigManager.isStructureBlacklisted(new ResourceLocation("mymod", "a")));

        // The doubled comma makes this unparseable; the file must come back byte for byte instead
        // of being replaced with defaults.
        String broken = "{\"Min structure height\": 40,, \"Structure blacklist\": [\"mymod:a\"]}";
        write(broken);
        start();
        assertEquals(broken, Files.readString(config));
    }

    @Test
    void loadClampsValuesAndSkipsBadShellEntries() throws IOException {
        // A ratio outside 0 to 1 and a negative gap are clamped: 1.5 to 1.0, -0.2 to 0.0, -3 to 0.
        // Of the shell entries only mymod:b survives, since Bad Key is no valid id and 5 is no
        // object; its missing fields take 0.0 and 1.0.
        write("{\"Floating column ratio\": 1.5, \"Water column ratio\": -0.2, \"Floating air gap\": -3,"
                + " \"Shell settings\": {\"Bad Key\": {}, \"mymod:a\": 5, \"mymod:b\": {\"radius\": 3}}}");
        StructureConfigManager.loadConfig();
        StructureConfigManager.Settings s = StructureConfigManager.settings();
        assertEquals(1.0, s.floatingColumnRatio());
        assertEquals(0.0, s.waterColumnRatio());
        assertEquals(0, s.floatingAirGap());
        assertEquals(Map.of(new ResourceLocation("mymod", "b"), new StructureConfigManager.ShellSettings(3, 0.0, 1.0)),
                StructureConfigManager.getAllShellSettings());

        // A top-level array is no object: the scalar settings take their defaults, such as 0.8 for
        // the floating ratio, but all three lists are expected to be empty.
        write("[1, 2]");
        StructureConfigManager.loadConfig();
        s = StructureConfigManager.settings();
        assertEquals(StructureConfigManager.Settings.defaults().maxHeight(), s.maxHeight());
        assertEquals(0.8, s.floatingColumnRatio());
        assertTrue(s.structureBlacklist().isEmpty() && s.foundationBlacklist().isEmpty() && s.forceList().isEmpty());
    }

    @Test
    void templatesListIsSortedWithoutDuplicates() throws IOException {
        Path packs = gameDir.resolve("world/datapacks");
        // Two packs share mymod:house/big, so four lines mean two header lines starting with #
        // followed by the two unique ids in sorted order.
        for (String template : List.of("one/data/mymod/structures/house/big.nbt", "two/data/mymod/structures/house/big.nbt",
                "two/data/aaa/structures/tower.nbt")) {
            Files.createDirectories(packs.resolve(template).getParent());
            Files.createFile(packs.resolve(template));
        }
        start();
        List<String> lines = Files.readAllLines(gameDir.resolve("config/structure_generation_improver.templates.txt"));
        assertEquals(4, lines.size());
        assertTrue(lines.get(0).startsWith("#") && lines.get(1).startsWith("#"));
        assertEquals(List.of("aaa:tower", "mymod:house/big"), lines.subList(2, 4));
    }
}
