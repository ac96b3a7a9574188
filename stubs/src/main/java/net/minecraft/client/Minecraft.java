// Stand-in for Minecraft's Minecraft: the client with its managers, the joined server, level, player and screen.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;

public class Minecraft {
    /** The GUI-scaled window size screens are laid out in. */
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 360;
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final FontManager fontManager = new FontManager(textureManager);
    private final ModelManager modelManager = new ModelManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver(modelManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(new EntityRendererProvider.Context(itemModelResolver));
    private final FirstPersonHandsAndItemsRenderer firstPersonRenderer = new FirstPersonHandsAndItemsRenderer(itemModelResolver);
    private final PackRepository resourcePackRepository;
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private ClientPacketListener connection;
    private ServerData currentServer;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.resourcePackRepository = new PackRepository(consumer -> {
            try (var folders = Files.list(getResourcePackDirectory())) {
                // Only folders become packs here; Minecraft's folder source also loads zipped
                // packs.
                for (Path folder : folders.filter(Files::isDirectory).toList()) {
                    String name = folder.getFileName().toString();
                    Pack pack = Pack.readMetaAndCreate(new PackLocationInfo("file/" + name, Component.literal(name), PackSource.DEFAULT, Optional.empty()),
                            new PathPackResources.PathResourcesSupplier(folder), PackType.CLIENT_RESOURCES,
                            new PackSelectionConfig(false, Pack.Position.TOP, false));
                    if (pack != null) consumer.accept(pack);
                }
            } catch (Exception ignored) {
            }
        });
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** Scans the packs, bakes the models and builds the entity renderers, as a resource reload does. */
    public void reloadResourcePacks() {
        resourcePackRepository.reload();
        modelManager.reload();
        entityRenderDispatcher.onResourceManagerReload();
    }

    public TextureManager getTextureManager() { return textureManager; }
    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public FirstPersonHandsAndItemsRenderer getFirstPersonRenderer() { return firstPersonRenderer; }
    public PackRepository getResourcePackRepository() { return resourcePackRepository; }
    public Path getResourcePackDirectory() { return gameDirectory.toPath().resolve("resourcepacks"); }
    public ClientPacketListener getConnection() { return connection; }
    public ServerData getCurrentServer() { return currentServer; }

    public boolean isSameThread() { return Thread.currentThread() == gameThread; }

    /** Queues a task for the game thread; it runs with the next batch of tasks. */
    public void execute(Runnable task) { tasks.add(task); }

    /**
     * Tasks from execute wait here even when execute was called on the game thread; Minecraft's
     * execute runs such a task at once unless another task is already running.
     */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void setScreenAndShow(Screen next) {
        if (screen != null && screen != next) screen.removed();
        screen = next;
        // Every screen gets the fixed 640 by 360 size; Minecraft takes the size from the window's
        // GUI-scaled width and height.
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public void tick() {
        runAllTasks();
        if (screen != null) screen.tick();
        if (level != null) level.tick();
        // Only END_CLIENT_TICK fires here; Fabric API also fires START_CLIENT_TICK at the start of
        // each client tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        runAllTasks();
    }

    public void joinServer(ServerData server, ClientPacketListener listener, ClientLevel level, LocalPlayer player) {
        if (connection != null) disconnect();
        this.currentServer = server;
        this.connection = listener;
        this.level = level;
        this.player = player;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, ClientPlayNetworking::send, this);
        runAllTasks();
    }

    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        setScreenAndShow(null);
        connection = null;
        currentServer = null;
        level = null;
        player = null;
    }
}
