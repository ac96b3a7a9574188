/*
 * Sorts an item stack into a skin category (sword, pickaxe, axe, shovel, hoe or totem) from its
 * registry id path, and gives each category a display title.
 */
package xyz.tornedor.cosmetics.client;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public enum ItemSkinType {
    SWORD("Меч"),
    PICKAXE("Кирка"),
    AXE("Топор"),
    SHOVEL("Лопата"),
    HOE("Мотыга"),
    TOTEM("Тотем");

    private static final Set<String> MATERIALS = Set.of(
            "wooden", "stone", "iron", "golden", "diamond", "netherite"
    );
    private final String title;

    ItemSkinType(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }

    /**
     * Builds material plus "_" plus the lower-case constant name and compares it with the id. For
     * example, "golden_hoe" gives HOE. TOTEM is caught earlier, and a null or empty stack gives
     * null, as does any other item.
     */
    public static ItemSkinType of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if ("totem_of_undying".equals(id)) return TOTEM;
        for (ItemSkinType type : values()) {
            for (String material : MATERIALS) {
                if (id.equals(material + "_" + type.name().toLowerCase())) {
                    return type;
                }
            }
        }
        return null;
    }

    public static boolean supported(ItemStack stack) {
        return of(stack) != null;
    }
}
