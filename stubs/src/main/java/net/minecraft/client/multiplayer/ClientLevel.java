// Stand-in for Minecraft's ClientLevel: the entities the client knows, its particles and its clock.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public void addEntity(Entity entity) { entities.put(entity.getId(), entity); }
    public Entity getEntity(int id) { return entities.get(id); }
    public Iterable<Entity> entitiesForRendering() { return new ArrayList<>(entities.values()); }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = entities.remove(id);
        if (entity != null) entity.remove(reason);
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof AbstractClientPlayer player) players.add(player);
        return players;
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Prints a line instead of spawning a particle, which is what Minecraft's client level
        // does.
        System.out.printf(Locale.ROOT, "[particle] %s at %.2f %.2f %.2f%n", particle.name(), x, y, z);
    }

    /** One game tick: the clock advances and every entity ages. */
    public void tick() {
        gameTime++;
        // Only tickCount rises here; unlike Minecraft, no entity's own tick logic runs.
        for (Entity entity : entities.values()) entity.tickCount++;
    }
}
