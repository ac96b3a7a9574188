/*
 * Adds the managed resource pack source to a PackRepository once its constructor finishes, so its
 * packs are listed alongside the sources passed in.
 */
package xyz.tornedor.cosmetics.client.mixin;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.tornedor.cosmetics.client.ManagedResourcePackSource;

@Mixin(PackRepository.class)
public abstract class PackRepositoryMixin {
    @Shadow @Mutable @Final private Set<RepositorySource> sources;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void amicosmetics$addManagedSource(RepositorySource[] originalSources, CallbackInfo ci) {
        // The LinkedHashSet keeps the existing sources in order and puts the managed source after
        // them; adding an equal source again changes nothing.
        Set<RepositorySource> replacement = new LinkedHashSet<>(this.sources);
        replacement.add(ManagedResourcePackSource.repositorySource());
        this.sources = Set.copyOf(replacement);
    }
}
