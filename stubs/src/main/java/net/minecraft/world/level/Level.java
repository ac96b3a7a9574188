// Stand-in for Minecraft's Level: a flat world (solid below y = 0) with its registries and clock.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.feline.CatVariant;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.entity.animal.wolf.WolfVariant;

public abstract class Level {
    private final RegistryAccess registryAccess = new RegistryAccess();
    protected long gameTime;

    protected Level() {
        // Each level fills its own registries with fixed cat, wolf and frog variants; the game
        // gets them from the server's data-driven registries.
        Registry<CatVariant> cats = registryAccess.registry(Registries.CAT_VARIANT);
        for (String name : List.of("tabby", "black", "red", "siamese", "british_shorthair", "calico", "persian", "ragdoll", "white", "jellie", "all_black"))
            cats.register(Identifier.withDefaultNamespace(name), new CatVariant(Identifier.withDefaultNamespace("entity/cat/" + name)));
        Registry<WolfVariant> wolves = registryAccess.registry(Registries.WOLF_VARIANT);
        for (String name : List.of("pale", "spotted", "snowy", "black", "ashen", "rusty", "woods", "chestnut", "striped"))
            wolves.register(Identifier.withDefaultNamespace(name), new WolfVariant(Identifier.withDefaultNamespace("entity/wolf/" + name)));
        Registry<FrogVariant> frogs = registryAccess.registry(Registries.FROG_VARIANT);
        for (String name : List.of("temperate", "warm", "cold"))
            frogs.register(Identifier.withDefaultNamespace(name), new FrogVariant(Identifier.withDefaultNamespace("entity/frog/" + name)));
    }

    public RegistryAccess registryAccess() { return registryAccess; }
    public long getGameTime() { return gameTime; }
    public double groundLevel() { return 0.0; }
}
