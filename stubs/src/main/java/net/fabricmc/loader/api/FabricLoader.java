// Stand-in for Fabric Loader: the game folder and the entrypoints of the mods on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.impl.launch.Launcher;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Launcher.getGameDir();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /** Creates every class listed under "entrypoints" -> key in the fabric.mod.json files, through the transforming loader. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        ClassLoader loader = Launcher.boot(new String[0]);
        List<T> result = new ArrayList<>();
        for (JsonObject mod : Launcher.readModJsons()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) {
                continue;
            }
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                try {
                    // Only a class name with a no-argument constructor works here; Fabric Loader
                    // also accepts Class::member references and object entries with an adapter.
                    Class<?> c = Class.forName(name.getAsString(), true, loader);
                    result.add(type.cast(c.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create entrypoint " + name.getAsString(), e);
                }
            }
        }
        return result;
    }
}
