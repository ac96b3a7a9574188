// Stand-in for Fabric Loader: boots Mixin and starts the game through the transforming class loader.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static TransformingClassLoader loader;
    private static Path gameDir;

    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader gameLoader = boot(args);
        Thread.currentThread().setContextClassLoader(gameLoader);
        Class<?> main = Class.forName("net.minecraft.client.main.Main", false, gameLoader);
        try {
            main.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Boots Mixin with the configs of every fabric.mod.json once per JVM and returns the transforming class loader. */
    public static synchronized ClassLoader boot(String[] args) {
        if (loader != null) {
            return loader;
        }
        gameDir = Path.of(argument(args, "--gameDir", ".")).toAbsolutePath().normalize();

        MixinBootstrap.init();
        LauncherService service = (LauncherService) MixinService.getService();
        TransformingClassLoader created = new TransformingClassLoader(Launcher.class.getClassLoader());
        loader = created;
        for (JsonObject mod : readModJsons()) {
            if (!mod.has("mixins")) {
                continue;
            }
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                // An object entry's environment key is ignored here, so every config is added;
                // Fabric Loader skips configs meant for the other side.
                String config = entry.isJsonObject()
                        ? entry.getAsJsonObject().get("config").getAsString()
                        : entry.getAsString();
                Mixins.addConfiguration(config);
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        service.moveTo(MixinEnvironment.Phase.INIT);
        service.moveTo(MixinEnvironment.Phase.DEFAULT);
        created.setTransformer(service.createTransformer());
        return created;
    }

    /** The folder given by --gameDir at boot, or the current directory. */
    public static synchronized Path getGameDir() {
        return gameDir != null ? gameDir : Path.of("").toAbsolutePath();
    }

    /** Every fabric.mod.json on the class path, in class path order. */
    public static List<JsonObject> readModJsons() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read fabric.mod.json", e);
        }
        return mods;
    }

    private static String argument(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) {
                return args[i + 1];
            }
        }
        return fallback;
    }

    static ClassLoader gameLoader() {
        return loader;
    }
}
