// Stand-in for the game's keyboard, mouse and window: one text command a line, printing what the game shows.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import standin.cosmetics.CosmeticsPluginServer;

public final class Console {
    private final Minecraft minecraft;
    private final GameProfile profile;
    private final Path stateFile;
    private CosmeticsPluginServer server;
    private double mouseX, mouseY;
    private int pressedButton = -1;

    public Console(Minecraft minecraft, String username, Path stateFile) {
        this.minecraft = minecraft;
        this.profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8)), username);
        this.stateFile = stateFile;
    }

    /** Text as chat shows it; private-use glyphs print as their code point, e.g. {@code <U+E10C>}. */
    public static String show(Component text) {
        StringBuilder out = new StringBuilder();
        text.getString().codePoints().forEach(point -> {
            if (point >= 0xE000 && point <= 0xF8FF) out.append(String.format("<U+%04X>", point));
            else out.appendCodePoint(point);
        });
        return out.toString();
    }

    public void execute(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().contains(" ") ? line.trim().substring(line.trim().indexOf(' ') + 1) : "";
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(rest.isEmpty() ? "localhost" : rest);
                case "leave" -> minecraft.disconnect();
                case "tick" -> { for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) minecraft.tick(); }
                case "key" -> key(rest);
                case "screen" -> printScreen();
                case "click" -> click(rest);
                case "mouse" -> press(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        words.length > 3 ? Integer.parseInt(words[3]) : 0, words.length > 4 && words[4].equals("double"));
                case "drag" -> drag(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                case "release" -> release();
                // Escape in the game closes a screen only when its shouldCloseOnEsc check allows
                // it, but this command calls onClose without that check.
                case "esc" -> { if (minecraft.screen != null) minecraft.screen.onClose(); }
                case "chat" -> minecraft.gui.chatListener().handleSystemMessage(Component.literal(rest), false);
                case "tab" -> tab();
                case "hold" -> hold(words[1], words.length > 2 && words[2].equals("offhand"));
                case "move" -> move(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "render" -> render();
                case "server" -> server().sendToClient(rest);
                case "packs" -> packs();
                default -> System.out.println("[game] commands: join <address>, leave, tick [n], key <mapping>, screen, click <label>, "
                        + "mouse <x> <y> [button] [double], drag <dx> <dy>, release, esc, chat <line>, tab, hold <item> [offhand], "
                        + "move <x> <y> <z>, render, server <json>, packs, quit");
            }
        } catch (RuntimeException exception) {
            System.out.println("[game] error in \"" + line + "\": " + exception);
        }
        minecraft.runAllTasks();
    }

    private void join(String address) throws RuntimeException {
        if (stateFile == null) throw new IllegalStateException("no --state file for the server");
        minecraft.disconnect();
        ClientLevel level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(level, profile);
        level.addEntity(player);
        try {
            // No network is used here: joining takes the level's other players and the tab list
            // from a server object running in the same process.
            server = new CosmeticsPluginServer(stateFile, profile, ClientPlayNetworking::receive);
        } catch (java.io.IOException exception) {
            throw new IllegalStateException(exception);
        }
        ClientPacketListener listener = new ClientPacketListener(new Connection(server));
        listener.addPlayer(new PlayerInfo(profile));
        for (CosmeticsPluginServer.Player other : server.players()) {
            RemotePlayer remote = new RemotePlayer(level, other.profile());
            remote.setPos(other.x(), other.y(), other.z());
            level.addEntity(remote);
            listener.addPlayer(new PlayerInfo(other.profile()));
        }
        System.out.println("[game] joined " + address + " as " + profile.name() + " with " + server.players().size() + " other players");
        minecraft.joinServer(new ServerData("Server", address), listener, level, player);
    }

    private CosmeticsPluginServer server() {
        if (minecraft.getConnection() == null) throw new IllegalStateException("not connected");
        return server;
    }

    private void key(String name) {
        for (KeyMapping mapping : KeyMappingHelper.registered()) {
            if (mapping.getName().equals(name)) {
                mapping.click();
                minecraft.tick();
                return;
            }
        }
        throw new IllegalArgumentException("no key mapping " + name);
    }

    private void printScreen() {
        if (minecraft.screen == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + minecraft.screen.getClass().getSimpleName() + " \"" + show(minecraft.screen.getTitle()) + "\"");
        for (AbstractWidget widget : minecraft.screen.widgets()) {
            System.out.printf("  widget \"%s\" at %d,%d %dx%d%s%n", show(widget.getMessage()), widget.getX(), widget.getY(),
                    widget.getWidth(), widget.getHeight(), widget.active ? "" : " (inactive)");
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        minecraft.screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0F);
        for (String drawn : graphics.drawn()) if (!drawn.startsWith("fill") && !drawn.startsWith("outline")) System.out.println("  " + drawn);
        if (graphics.tooltip() != null) System.out.println("  tooltip \"" + graphics.tooltip() + "\"");
    }

    /** Clicks the centre of the first widget whose label is the given text. */
    private void click(String label) {
        if (minecraft.screen == null) throw new IllegalStateException("no screen");
        for (AbstractWidget widget : minecraft.screen.widgets()) {
            if (show(widget.getMessage()).equals(label)) {
                press(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0, false);
                release();
                return;
            }
        }
        throw new IllegalArgumentException("no widget \"" + label + "\"");
    }

    private void press(double x, double y, int button, boolean doubleClick) {
        mouseX = x;
        mouseY = y;
        pressedButton = button;
        if (minecraft.screen != null) minecraft.screen.mouseClicked(new MouseButtonEvent(x, y, button), doubleClick);
    }

    private void drag(double dx, double dy) {
        mouseX += dx;
        mouseY += dy;
        if (minecraft.screen != null && pressedButton >= 0) minecraft.screen.mouseDragged(new MouseButtonEvent(mouseX, mouseY, pressedButton), dx, dy);
    }

    private void release() {
        if (minecraft.screen != null && pressedButton >= 0) minecraft.screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, pressedButton));
        pressedButton = -1;
    }

    private void tab() {
        if (minecraft.getConnection() == null) throw new IllegalStateException("not connected");
        for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
            Component name = info.getTabListDisplayName();
            System.out.println("[tab] " + show(name != null ? name : Component.literal(info.getProfile().name())));
        }
    }

    private void hold(String name, boolean offhand) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(name));
        if (item == null) throw new IllegalArgumentException("no item " + name);
        minecraft.player.setItemInHand(offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    private void move(double x, double y, double z) {
        LocalPlayer player = minecraft.player;
        player.xo = player.getX();
        player.yo = player.getY();
        player.zo = player.getZ();
        player.setPos(x, y, z);
    }

    /** One frame: every player's renderer, the first-person hands, then what mods add to the level extraction; one pose stack, empty again at the end. */
    private void render() {
        ClientLevel level = minecraft.level;
        if (level == null) throw new IllegalStateException("no level");
        LevelRenderState levelState = new LevelRenderState();
        // Only players are extracted here, while the game extracts every visible entity in the
        // level.
        for (AbstractClientPlayer player : level.players())
            levelState.entityRenderStates.add(minecraft.getEntityRenderDispatcher().extractEntity(player, 1F));
        int players = levelState.entityRenderStates.size();
        PoseStack poseStack = new PoseStack();
        LevelExtractionEvents.END_EXTRACTION.invoker().endExtraction(new LevelExtractionContext() {
            @Override public ClientLevel level() { return level; }
            // The partial tick is fixed at 1 here, so positions interpolated from the old to the
            // new value come out as the new value; in the game it varies between 0 and 1 with
            // frame timing.
            @Override public DeltaTracker deltaTracker() { return runsNormally -> 1F; }
            @Override public LevelRenderState levelState() { return levelState; }
        });
        for (int i = 0; i < levelState.entityRenderStates.size(); i++) {
            EntityRenderState state = levelState.entityRenderStates.get(i);
            Entity entity = level.getEntity(state.id);
            SubmitNodeCollector collector = new SubmitNodeCollector();
            minecraft.getEntityRenderDispatcher().submit(state, poseStack, collector);
            String who = entity == null ? "entity " + state.id : entity.getName().getString() + " (" + entity.getType() + " " + entity.getId() + ")";
            String pose = state instanceof LivingEntityRenderState living
                    ? String.format(" at %.2f %.2f %.2f body %.1f walk %.2f/%.2f scale %.2f", state.x, state.y, state.z, living.bodyRot,
                    living.walkAnimationPos, living.walkAnimationSpeed, living.scale) : "";
            System.out.println("[render] " + (i < players ? "" : "extracted ") + who + pose + ": " + collector.summary());
        }
        SubmitNodeCollector hands = new SubmitNodeCollector();
        minecraft.getFirstPersonRenderer().submit(minecraft.player, poseStack, hands);
        if (!poseStack.isEmpty()) throw new IllegalStateException("Pose stack not empty");
        System.out.println("[render] first person: " + hands.summary());
    }

    private void packs() {
        minecraft.getResourcePackRepository().reload();
        System.out.println("[packs] " + minecraft.getResourcePackRepository().getAvailablePacks().keySet());
    }
}
