/*
 * Declares one method that records a skin string with an item display context, and two getters
 * that return them.
 */
package xyz.tornedor.cosmetics.client;

import net.minecraft.world.item.ItemDisplayContext;

public interface RuntimeWeaponState {
    void amicosmetics$weapon(String skin, ItemDisplayContext context);
    String amicosmetics$skin();
    ItemDisplayContext amicosmetics$context();
}
