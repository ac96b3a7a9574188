/*
 * Harness shared by the client tests. start boots the launcher once with a temporary game dir, the
 * username Steve and a state file, then calls the game's Main.start. run feeds console lines to
 * Main.command and returns what they printed. Tests change what the game sees by rewriting that
 * state file with writeState, and read or call game objects through field and call, which search
 * declared members up the class chain.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.Launcher;

/**
 * Starts the game once per test JVM through the stand-in launcher (real Mixin, the mod's fabric.mod.json) and drives it
 * through the game console, as a player does. Game and mod classes live in the launcher's loader and are reached by
 * reflection only.
 */
final class Game {
    /**
     * Resolved against the working directory, so the tests depend on where the JVM is started.
     */
    static final Path EXAMPLE = Path.of("../stubs/example").toAbsolutePath().normalize();
    /**
     * Set by start and null before it, as is stateFile, so writeState can only run after start.
     */
    static Path dir;
    static Path stateFile;
    static String startOutput;
    private static ClassLoader loader;

    private Game() {}

    /** The example state with its pack folder made absolute, for a test to change before {@link #writeState}. */
    static JsonObject exampleState() throws Exception {
        JsonObject state = JsonParser.parseString(Files.readString(EXAMPLE.resolve("state.json"))).getAsJsonObject();
        // The game runs in a temporary directory, so a relative pack path would resolve somewhere
        // else.
        state.addProperty("pack", EXAMPLE.resolve("pack").toString());
        return state;
    }

    static void writeState(JsonObject state) throws Exception {
        Files.writeString(stateFile, state.toString());
    }

    static synchronized void start(JsonObject state) throws Exception {
        // A second start in one JVM throws, so test classes that each call start must run in
        // separate JVMs.
        if (loader != null) throw new IllegalStateException("one game per test JVM");
        dir = Files.createTempDirectory("amicosmetics-game");
        stateFile = dir.resolve("state.json");
        writeState(state);
        String[] args = {"--gameDir", dir.toString(), "--username", "Steve", "--state", stateFile.toString()};
        // The returned loader holds the game and mod classes; type resolves every name through it.
        loader = Launcher.boot(args);
        // Switched so that code looking classes up through the context loader finds the game's
        // classes.
        Thread.currentThread().setContextClassLoader(loader);
        // The cast to Object makes invoke pass args as the single String[] parameter instead of
        // spreading it as varargs.
        startOutput = capture(() -> type("net.minecraft.client.main.Main").getMethod("start", String[].class).invoke(null, (Object) args));
    }

    /** Runs console commands and returns what the game printed; a command that failed fails the test. */
    static String run(String... commands) throws Exception {
        Method command = type("net.minecraft.client.main.Main").getMethod("command", String.class);
        String output = capture(() -> {
            // All commands run inside one capture, in order, so their output comes back as a
            // single string.
            for (String line : commands) command.invoke(null, line);
        });
        // Any output with this marker fails the test, with the whole output as the message.
        if (output.contains("[game] error in")) fail(output);
        return output;
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    static Object field(Object target, String name) throws Exception {
        // A Class target means a static field read with a null receiver; otherwise the search
        // starts at the instance's own class.
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        // getDeclaredField sees one class's own fields only, so the loop climbs superclasses until
        // the name is found.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target instanceof Class<?> ? null : target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                // Matches on name and argument count only; among equal-count overloads in one
                // class the pick follows getDeclaredMethods order, which is unspecified.
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    // An exception thrown by the target arrives wrapped in
                    // InvocationTargetException.
                    return method.invoke(target instanceof Class<?> ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object minecraft() throws Exception {
        return call(type("net.minecraft.client.Minecraft"), "getInstance");
    }

    private interface Action {
        void run() throws Exception;
    }

    /**
     * System.out and System.err both go into one UTF-8 buffer, so game errors appear in the
     * returned text; finally restores the streams even when the action throws.
     */
    private static String capture(Action action) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream tee = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setOut(tee);
        System.setErr(tee);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // If the action threw, this point is never reached, so its captured text is neither echoed
        // nor returned.
        String text = buffer.toString(StandardCharsets.UTF_8);
        // Echoed to the real stdout so that the test log still shows the game's output.
        out.print(text);
        return text;
    }
}
