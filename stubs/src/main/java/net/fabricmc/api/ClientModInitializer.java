// Stand-in for Fabric Loader: the entrypoint a client mod names under "client" in its fabric.mod.json.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
