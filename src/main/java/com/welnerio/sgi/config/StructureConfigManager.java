/*
 * Keeps the mod's settings in a JSON file and publishes them as one Settings snapshot, which other
 * code reads through static getters. When the server is about to start, the file is first
 * rewritten from the values it already holds, with defaults for absent or malformed keys and fresh
 * comment strings, and a sorted list of known template ids is written beside it. The file is then
 * read again and compiled into a new Settings. Id lists become IdMatcher objects that test ids by
 * wildcard, namespace, exact id or structure tag. Replacing the snapshot also clears
 * StructureFilter's cache.
 */
package com.welnerio.sgi.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnerio.sgi.StructureGenerationImprover;
import com.welnerio.sgi.worldgen.StructureFilter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Generates and loads the mod configuration file.
 *
 * <p>Existing values are preserved at every start; missing keys are filled
 * in with defaults and the documentation comments are rewritten.
 *
 * <p>The file lives at
 * {@code <instance>/config/structure_generation_improver.json}.
 */
@Mod.EventBusSubscriber(modid = StructureGenerationImprover.MOD_ID)
public final class StructureConfigManager {
    /**
     * Reading and writing share this instance; pretty printing puts each key on its own line in
     * the rewritten file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once at class load against the loader's config directory; the template list goes
     * beside it under the same base name.
     */
    private static final Path CONFIG_PATH =
            FMLPaths.CONFIGDIR.get().resolve(StructureGenerationImprover.MOD_ID + ".json");
    private static final Path TEMPLATES_PATH =
            FMLPaths.CONFIGDIR.get().resolve(StructureGenerationImprover.MOD_ID + ".templates.txt");

    /**
     * generateOrUpdateConfig writes these key strings and loadConfig reads them. If one is
     * renamed, an existing file's value under the old name counts as missing, so it is reset to
     * its default and the old key is dropped on the next rewrite.
     */
    private static final String K_MIN_HEIGHT = "Min structure height";
    private static final String K_MAX_HEIGHT = "Max structure height";
    private static final String K_AUTO_SKIP = "Auto skip floating structures";
    private static final String K_FLOAT_GAP = "Floating air gap";
    private static final String K_FLOAT_RATIO = "Floating column ratio";
    private static final String K_WATER_RATIO = "Water column ratio";
    private static final String K_TA_NONE_HINT = "Treat terrain adaptation none as floating hint";
    private static final String K_SHELL = "Shell settings";
    private static final String K_STRUCT_BL = "Structure blacklist";
    private static final String K_FOUND_BL = "Foundation blacklist";
    private static final String K_FORCE = "Force list";

    /**
     * One entry of the shell object, keyed by structure id in Settings.shells. When an entry is
     * loaded, each missing field defaults on its own: radius 0, verticalOffset 0.0,
     * exponentialSpeed 1.0.
     */
    public record ShellSettings(int radius, double verticalOffset, double exponentialSpeed) {
    }

    /**
     * Everything loadConfig parses, swapped in as a whole so a reader holding one instance never
     * sees a mix of old and new values.
     */
    public record Settings(
            int minHeight,
            int maxHeight,
            boolean autoSkipFloating,
            int floatingAirGap,
            double floatingColumnRatio,
            double waterColumnRatio,
            boolean terrainAdaptationNoneHint,
            IdMatcher structureBlacklist,
            IdMatcher foundationBlacklist,
            IdMatcher forceList,
            Map<ResourceLocation, ShellSettings> shells
    ) {
        /**
         * Serves as the initial SETTINGS and as the scalar fallbacks. loadConfig never uses its
         * three lists, which come only from the file, and generateOrUpdateConfig writes its own
         * minecraft.* arrays.
         */
        public static Settings defaults() {
            return new Settings(
                    0, 512,
                    true, 8, 0.8, 0.6,
                    false,
                    IdMatcher.compile(List.of("minecraft.*")),
                    IdMatcher.compile(List.of("minecraft.*")),
                    IdMatcher.compile(List.of()),
                    Map.of()
            );
        }
    }

    /** Compiled id matcher built from the simple string syntax of the config file. */
    public static final class IdMatcher {
        /**
         * Set by a bare '*' entry; when set, every id matches regardless of the other buckets.
         */
        private final boolean all;
        /**
         * Namespaces from 'modid.*' entries with the suffix removed, e.g. 'examplemod.*' stores
         * 'examplemod'.
         */
        private final Set<String> namespaces;
        private final Set<ResourceLocation> ids;
        /**
         * Tags can only match through matches with a Holder; matchesId ignores them.
         */
        private final List<TagKey<Structure>> tags;
        /**
         * Trimmed, non-empty entries in input order, including ones that failed to parse and were
         * left out of the other buckets. isEmpty, raw() and the counts in the load log all use
         * this list.
         */
        private final List<String> raw;

        private IdMatcher(boolean all, Set<String> namespaces, Set<ResourceLocation> ids,
                          List<TagKey<Structure>> tags, List<String> raw) {
            this.all = all;
            this.namespaces = namespaces;
            this.ids = ids;
            this.tags = tags;
            this.raw = raw;
        }

        /**
         * Accepts: a full id ({@code modid:name}), a namespace glob
         * ({@code modid.*}), the {@code *} wildcard, a tag ({@code #modid:tag}).
         */
        public static IdMatcher compile(Collection<String> entries) {
            boolean all = false;
            Set<String> namespaces = new HashSet<>();
            Set<ResourceLocation> ids = new HashSet<>();
            List<TagKey<Structure>> tags = new ArrayList<>();
            List<String> raw = new ArrayList<>();

            for (String entry : entries) {
                // Null and blank entries are skipped entirely and never reach raw.
                if (entry == null) {
                    continue;
                }
                String e = entry.trim();
                if (e.isEmpty()) {
                    continue;
                }
                raw.add(e);
                // The checks run in a fixed order, so each entry lands in one bucket only: exact
                // '*', then the '.*' suffix, then the '#' prefix, then a plain id. Example: '
                // examplemod.* ' trims to 'examplemod.*' and stores namespace 'examplemod'.
                if (e.equals("*")) {
                    all = true;
                } else if (e.endsWith(".*")) {
                    namespaces.add(e.substring(0, e.length() - 2));
                } else if (e.startsWith("#")) {
                    // The text after '#' is parsed as an id; on a null result the entry is logged
                    // and kept only in raw.
                    ResourceLocation rl = ResourceLocation.m_135820_(e.substring(1));
                    if (rl != null) {
                        tags.add(TagKey.m_203882_(Registries.f_256944_, rl));
                    } else {
                        StructureGenerationImprover.LOGGER.warn("Ignoring invalid tag entry '{}' in config", e);
                    }
                } else {
                    ResourceLocation rl = ResourceLocation.m_135820_(e);
                    if (rl != null) {
                        ids.add(rl);
                    } else {
                        StructureGenerationImprover.LOGGER.warn("Ignoring invalid id entry '{}' in config", e);
                    }
                }
            }
            // The lookup sets hold each value once, but raw keeps repeats, so an id listed twice
            // counts twice in the load log.
            return new IdMatcher(all, Set.copyOf(namespaces), Set.copyOf(ids), List.copyOf(tags), List.copyOf(raw));
        }

        /** Id-only check (wildcards, namespaces, exact ids). Tags need a holder. */
        public boolean matchesId(ResourceLocation id) {
            // Cheapest checks first: the wildcard flag, then the namespace of id, then the exact
            // id. A null id throws here unless all is set.
            if (all) {
                return true;
            }
            if (namespaces.contains(id.m_135827_())) {
                return true;
            }
            return ids.contains(id);
        }

        /**
         * Tag membership is tried only after the id checks fail and only when a holder is given,
         * so with a null holder tag entries never match.
         */
        public boolean matches(ResourceLocation id, Holder<Structure> holder) {
            if (matchesId(id)) {
                return true;
            }
            if (holder != null) {
                for (TagKey<Structure> tag : tags) {
                    if (holder.m_203656_(tag)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Reports whether any non-blank entry was given, not whether anything can match; a list
         * holding only an invalid id is not empty yet matches nothing.
         */
        public boolean isEmpty() {
            return raw.isEmpty();
        }

        public List<String> raw() {
            return raw;
        }
    }

    /**
     * Volatile, so a replacement written by loadConfig becomes visible to other threads reading
     * it. Until the first load it holds the defaults, including the minecraft.* blacklists.
     */
    private static volatile Settings SETTINGS = Settings.defaults();

    private StructureConfigManager() {
    }

    public static Settings settings() {
        return SETTINGS;
    }

    public static int getMinStructureHeight() {
        return SETTINGS.minHeight();
    }

    public static int getMaxStructureHeight() {
        return SETTINGS.maxHeight();
    }

    /**
     * Only matchesId is consulted, so '#' tag entries in the structure blacklist have no effect
     * through this method; matches with a holder covers them.
     */
    public static boolean isStructureBlacklisted(ResourceLocation id) {
        return SETTINGS.structureBlacklist().matchesId(id);
    }

    /**
     * Same as above: tag entries in the foundation blacklist are not checked here.
     */
    public static boolean isFoundationBlacklisted(ResourceLocation id) {
        return SETTINGS.foundationBlacklist().matchesId(id);
    }

    /**
     * Returns the matcher's stored list, so callers see the trimmed entries, including ones that
     * failed to parse.
     */
    public static List<String> getStructureBlacklistRaw() {
        return SETTINGS.structureBlacklist().raw();
    }

    public static Map<ResourceLocation, ShellSettings> getAllShellSettings() {
        return SETTINGS.shells();
    }

    public static boolean hasShell(ResourceLocation id) {
        return SETTINGS.shells().containsKey(id);
    }

    /**
     * Returns null when the id has no shell entry; hasShell tests the same map.
     */
    public static ShellSettings getShellSettings(ResourceLocation id) {
        return SETTINGS.shells().get(id);
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Generation must run first. On a first start it writes the minecraft.* blacklists that
        // loadConfig then reads, whereas loading from a missing file would give empty lists.
        generateOrUpdateConfig(event.getServer());
        loadConfig();
    }

    // ------------------------------------------------------------------
    // Config generation / update
    // ------------------------------------------------------------------

    /** Stands for an existing file that cannot be read or parsed; it holds no keys. */
    private static final JsonObject UNREADABLE = new JsonObject();

    /** Reads the existing json file (null if missing or empty, UNREADABLE if unreadable). */
    private static JsonObject readExisting() {
        // Without this check, a missing file would throw on open and count as UNREADABLE, so no
        // config file would ever be created.
        if (!Files.exists(CONFIG_PATH)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
            // Gson returns null for an empty file, so an empty file is handled like a missing one.
            // JSON that is not an object throws and also gives UNREADABLE.
            return GSON.fromJson(reader, JsonObject.class);
        } catch (IOException | RuntimeException e) {
            StructureGenerationImprover.LOGGER.warn("Could not read {}: {}", CONFIG_PATH, e.toString());
            return UNREADABLE;
        }
    }

    /**
     * A null object, an absent key or a value that cannot convert gives def. Gson converts where
     * it can: 8.7 truncates to 8 and the string "12" gives 12, while "abc" falls back to def.
     */
    private static int getInt(JsonObject o, String key, int def) {
        try {
            return o != null && o.has(key) ? o.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Same fallback rules; a quoted "0.5" parses to 0.5. No range check happens here; loadConfig
     * clamps the ratios.
     */
    private static double getDouble(JsonObject o, String key, double def) {
        try {
            return o != null && o.has(key) ? o.get(key).getAsDouble() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Only a conversion failure falls back: a string such as "yes" goes through
     * Boolean.parseBoolean and yields false, not def.
     */
    private static boolean getBool(JsonObject o, String key, boolean def) {
        try {
            return o != null && o.has(key) ? o.get(key).getAsBoolean() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * The type is checked before converting, so a key holding a string or number gives def instead
     * of throwing.
     */
    private static JsonArray getArray(JsonObject o, String key, JsonArray def) {
        try {
            return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Same type check as getArray; a non-object value gives def.
     */
    private static JsonObject getObject(JsonObject o, String key, JsonObject def) {
        try {
            return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static JsonArray arrayOf(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    /**
     * Rebuilds the whole object instead of editing the old one. Unknown keys are therefore
     * dropped, values that failed to convert are written back as defaults, and the comment strings
     * always match the code. Values are written as read: a ratio of 1.5 stays 1.5 in the file, and
     * only loadConfig clamps it.
     */
    private static void generateOrUpdateConfig(MinecraftServer server) {
        Settings d = Settings.defaults();
        JsonObject existing = readExisting();
        boolean fresh = existing == null;
        if (existing == UNREADABLE) {
            // The file is left as it is, so the user's settings are not overwritten with defaults.
            writeTemplateList(server);
            return;
        }

        // JsonObject keeps insertion order, so each comment string is written just above the keys
        // it documents.
        JsonObject root = new JsonObject();

        root.addProperty("comment_structure_height",
                "Only structures whose bounding box bottom (minY) is inside this range are processed.");
        root.addProperty(K_MIN_HEIGHT, getInt(existing, K_MIN_HEIGHT, d.minHeight()));
        root.addProperty(K_MAX_HEIGHT, getInt(existing, K_MAX_HEIGHT, d.maxHeight()));

        root.addProperty("comment_floating",
                "Automatic detection of flying structures (airships, planes) and ships at sea: "
                        + "a structure is skipped when at least 'Floating column ratio' of its footprint "
                        + "has more than 'Floating air gap' blocks of air below it, or when 'Water column ratio' "
                        + "of its footprint stands on water. A jigsaw structure placed at an absolute height "
                        + "(no project_start_to_heightmap) counts as an extra hint; optionally terrain_adaptation=none does too.");
        root.addProperty(K_AUTO_SKIP, getBool(existing, K_AUTO_SKIP, d.autoSkipFloating()));
        root.addProperty(K_FLOAT_GAP, getInt(existing, K_FLOAT_GAP, d.floatingAirGap()));
        root.addProperty(K_FLOAT_RATIO, getDouble(existing, K_FLOAT_RATIO, d.floatingColumnRatio()));
        root.addProperty(K_WATER_RATIO, getDouble(existing, K_WATER_RATIO, d.waterColumnRatio()));
        root.addProperty(K_TA_NONE_HINT, getBool(existing, K_TA_NONE_HINT, d.terrainAdaptationNoneHint()));

        root.addProperty("comment_shell",
                "Shell settings format: \"modid:structure_file\": { radius, verticalOffset, exponentialSpeed }");
        // The shell object is carried over as read; its entries are validated only when loadConfig
        // parses them.
        root.add(K_SHELL, getObject(existing, K_SHELL, new JsonObject()));

        root.addProperty("comment_lists",
                "Id lists support: full id (modid:name), namespace.*, *, #modid:tag. "
                        + "Structure blacklist: never processed. "
                        + "Foundation blacklist: template files (.nbt) of pieces whose structure is never processed. "
                        + "Force list: always processed, ignoring the blacklist and the automatic floating/water/underground detection.");
        // The minecraft.* default applies only when no file, or an empty one, existed. If a file
        // exists but lacks the key, the key becomes an empty list instead.
        root.add(K_STRUCT_BL, getArray(existing, K_STRUCT_BL, fresh ? arrayOf("minecraft.*") : new JsonArray()));
        root.add(K_FOUND_BL, getArray(existing, K_FOUND_BL, fresh ? arrayOf("minecraft.*") : new JsonArray()));
        // The force list defaults to empty even on a first start.
        root.add(K_FORCE, getArray(existing, K_FORCE, new JsonArray()));

        root.addProperty("comment_templates",
                "The list of structure template files known to the server is written to "
                        + TEMPLATES_PATH.getFileName() + " at every start.");

        // createDirectories succeeds when the folder already exists. A write failure is only
        // logged; loadConfig then reads whatever the file still holds, which on a first start
        // means empty lists.
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            StructureGenerationImprover.LOGGER.warn("Could not write {}: {}", CONFIG_PATH, e.toString());
        }

        // Informational list of every structure template file known to the
        // server, regenerated at every start.
        writeTemplateList(server);
    }

    /**
     * Writes the server's template ids to TEMPLATES_PATH as a sorted list below two '#' header
     * lines. A null server or a failure while listing returns early and leaves any earlier list
     * file untouched; write errors are logged only at debug level.
     */
    private static void writeTemplateList(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // TreeSet sorts the ids by their string form and drops repeats, so the file's order is
        // stable between starts.
        Set<String> templates = new TreeSet<>();
        try {
            server.m_236738_().m_230355_()
                    .forEach(id -> templates.add(id.toString()));
        } catch (RuntimeException e) {
            StructureGenerationImprover.LOGGER.debug("Could not list structure templates: {}", e.toString());
            return;
        }
        List<String> lines = new ArrayList<>();
        lines.add("# Structure template files (.nbt) known to this server. Informational only, regenerated at every start.");
        lines.add("# Use these ids in the 'Foundation blacklist' of " + CONFIG_PATH.getFileName() + ".");
        lines.addAll(templates);
        try {
            // With no options, Files.write creates the file or truncates an existing one, so each
            // start replaces the previous list.
            Files.write(TEMPLATES_PATH, lines);
        } catch (IOException e) {
            StructureGenerationImprover.LOGGER.debug("Could not write {}: {}", TEMPLATES_PATH, e.toString());
        }
    }

    // ------------------------------------------------------------------
    // Loading
    // ------------------------------------------------------------------

    private static List<String> toStringList(JsonArray array) {
        // A null array gives an empty list, which compiles to a matcher with nothing in it.
        // Numbers and booleans come through as their text, while objects and JSON null throw and
        // are dropped.
        List<String> out = new ArrayList<>();
        if (array == null) {
            return out;
        }
        for (JsonElement e : array) {
            try {
                out.add(e.getAsString());
            } catch (RuntimeException ignored) {
                // non-string entry: skipped
            }
        }
        return out;
    }

    /**
     * Each call rereads the file from disk and replaces the whole snapshot; nothing from the
     * previous Settings carries over.
     */
    public static void loadConfig() {
        Settings d = Settings.defaults();
        // A missing or unreadable file gives no keys. Scalars then fall back to the defaults, but
        // the lists compile empty, not to minecraft.*.
        JsonObject root = readExisting();

        // Keys must parse as ids and values must be objects; other entries are logged and skipped.
        // If two keys parse to the same id, the one later in the file replaces the earlier one.
        Map<ResourceLocation, ShellSettings> shells = new HashMap<>();
        JsonObject shellObj = getObject(root, K_SHELL, new JsonObject());
        for (Map.Entry<String, JsonElement> entry : shellObj.entrySet()) {
            ResourceLocation id = ResourceLocation.m_135820_(entry.getKey());
            if (id == null || !entry.getValue().isJsonObject()) {
                StructureGenerationImprover.LOGGER.warn("Ignoring invalid shell entry '{}'", entry.getKey());
                continue;
            }
            // {"radius": 4} gives radius 4, verticalOffset 0.0 and exponentialSpeed 1.0.
            JsonObject s = entry.getValue().getAsJsonObject();
            shells.put(id, new ShellSettings(
                    getInt(s, "radius", 0),
                    getDouble(s, "verticalOffset", 0.0),
                    getDouble(s, "exponentialSpeed", 1.0)));
        }

        // All sanitizing happens here: a negative air gap becomes 0, and the ratios are clamped to
        // [0, 1], so -0.2 gives 0.0 and 1.5 gives 1.0. The height bounds are taken as read.
        Settings settings = new Settings(
                getInt(root, K_MIN_HEIGHT, d.minHeight()),
                getInt(root, K_MAX_HEIGHT, d.maxHeight()),
                getBool(root, K_AUTO_SKIP, d.autoSkipFloating()),
                Math.max(0, getInt(root, K_FLOAT_GAP, d.floatingAirGap())),
                clamp01(getDouble(root, K_FLOAT_RATIO, d.floatingColumnRatio())),
                clamp01(getDouble(root, K_WATER_RATIO, d.waterColumnRatio())),
                getBool(root, K_TA_NONE_HINT, d.terrainAdaptationNoneHint()),
                IdMatcher.compile(toStringList(getArray(root, K_STRUCT_BL, null))),
                IdMatcher.compile(toStringList(getArray(root, K_FOUND_BL, null))),
                IdMatcher.compile(toStringList(getArray(root, K_FORCE, null))),
                Collections.unmodifiableMap(shells)
        );

        // One volatile write makes every new value visible at once; a reader that already fetched
        // the old Settings keeps using it until it calls settings() again.
        SETTINGS = settings;
        StructureFilter.clearCache();

        // The counts come from raw, so they include entries that failed to parse and repeats.
        StructureGenerationImprover.LOGGER.info(
                "Loaded config: height [{}, {}], auto skip floating {}, {} blacklisted, {} foundation blacklisted, {} forced, {} shell entries",
                settings.minHeight(), settings.maxHeight(), settings.autoSkipFloating(),
                settings.structureBlacklist().raw().size(),
                settings.foundationBlacklist().raw().size(),
                settings.forceList().raw().size(),
                shells.size());
    }

    /**
     * Values outside [0, 1] are pinned to the nearer bound; NaN passes through unchanged because
     * both comparisons are false.
     */
    private static double clamp01(double v) {
        return v < 0.0 ? 0.0 : (v > 1.0 ? 1.0 : v);
    }
}
