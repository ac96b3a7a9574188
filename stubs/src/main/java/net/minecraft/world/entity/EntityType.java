// Stand-in for Minecraft's EntityType: an entity kind with its size and factory.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F);
    public static final EntityType<Cat> CAT = register("cat", Cat::new, 0.6F, 0.7F);
    public static final EntityType<Wolf> WOLF = register("wolf", Wolf::new, 0.6F, 0.85F);
    public static final EntityType<Fox> FOX = register("fox", Fox::new, 0.6F, 0.7F);
    public static final EntityType<Rabbit> RABBIT = register("rabbit", Rabbit::new, 0.49F, 0.6F);
    public static final EntityType<Parrot> PARROT = register("parrot", Parrot::new, 0.5F, 0.9F);
    public static final EntityType<Bee> BEE = register("bee", Bee::new, 0.7F, 0.6F);
    public static final EntityType<Axolotl> AXOLOTL = register("axolotl", Axolotl::new, 0.75F, 0.42F);
    public static final EntityType<Frog> FROG = register("frog", Frog::new, 0.5F, 0.5F);

    private final Factory<T> factory;
    private final float width;
    private final float height;

    private EntityType(Factory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** Runs the registrations above. */
    public static void bootstrap() {}

    private static <T extends Entity> EntityType<T> register(String name, Factory<T> factory, float width, float height) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), new EntityType<>(factory, width, height));
    }

    public T create(Level level, EntitySpawnReason reason) {
        // Ignores the spawn reason and skips the game's check that the type is enabled in the
        // level's features, which gives null there when it is not; here only a null factory gives
        // null.
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
