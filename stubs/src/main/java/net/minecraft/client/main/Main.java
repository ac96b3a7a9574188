// Stand-in for Minecraft's Main: creates the game, starts the mods, then reads console commands.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class Main {
    private static Console console;

    private Main() {}

    public static void main(String[] args) throws Exception {
        start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) command(line);
        System.out.println("[game] stopped");
    }

    /** Options: --gameDir <dir>, --username <name>, --state <cosmetics server state file>. */
    public static void start(String[] args) {
        Path gameDir = Path.of(option(args, "--gameDir", ".")).toAbsolutePath().normalize();
        String state = option(args, "--state", null);
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        // Fabric runs client entrypoints from inside Minecraft's constructor, but this stub's Main
        // runs them after it and then reloads the resource packs.
        for (ClientModInitializer initializer : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            System.out.println("[game] entrypoint " + initializer.getClass().getName());
            initializer.onInitializeClient();
        }
        minecraft.reloadResourcePacks();
        console = new Console(minecraft, option(args, "--username", "Player"), state == null ? null : Path.of(state));
        System.out.println("[game] started in " + gameDir);
    }

    public static void command(String line) { console.execute(line); }

    private static String option(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals(name)) return args[i + 1];
        return fallback;
    }
}
