// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
// Does the host's part of a dedicated server start: FML finds, constructs and subscribes the mod, then
// the server posts ServerAboutToStartEvent.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Main {
    private Main() {
    }

    /** Takes {@code --gameDir DIR}, the working directory by default. */
    public static void main(String[] args) throws Exception {
        int gameDirArg = List.of(args).indexOf("--gameDir");
        Path gameDir = Path.of(gameDirArg >= 0 ? args[gameDirArg + 1] : "").toAbsolutePath();
        FMLPaths.loadAbsolutePaths(gameDir);

        // The mod file is the classpath entry, folder or jar, that holds META-INF/mods.toml.
        ClassLoader loader = Main.class.getClassLoader();
        URL modsToml = loader.getResource("META-INF/mods.toml");
        Set<String> declared = new HashSet<>();
        for (Config mod : new TomlParser().parse(modsToml).<List<Config>>get("mods")) {
            declared.add(mod.get("modId"));
        }
        URI uri = modsToml.toURI();
        if (uri.getScheme().equals("jar")) {
            FileSystems.newFileSystem(uri, Map.of());
        }
        Path root = Path.of(uri).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }

        Set<String> loaded = new HashSet<>();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) {
                if (!declared.contains(mod.value())) {
                    throw new IllegalStateException(c.getName() + " has mod id " + mod.value() + ", which mods.toml does not declare");
                }
                c.getConstructor().newInstance();
                loaded.add(mod.value());
            }
        }

        // Posts only this event and returns; unlike the game's server, nothing here loads a world,
        // generates chunks or runs a tick loop.
        post(new ServerAboutToStartEvent(new MinecraftServer(gameDir) {
        }), classes, loaded);
    }

    /** Calls the static @SubscribeEvent methods taking the event in each loaded mod's @Mod.EventBusSubscriber class. */
    private static void post(Object event, List<Class<?>> classes, Set<String> loaded) throws Exception {
        for (Class<?> c : classes) {
            // The annotation's bus and sides are ignored here, while Forge registers the class
            // only on its chosen bus and only for its listed sides.
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !loaded.contains(subscriber.modid())) {
                continue;
            }
            for (Method m : c.getMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())
                        && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(event)) {
                    m.invoke(null, event);
                }
            }
        }
    }
}
