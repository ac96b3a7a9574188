/*
 * Wraps the baked models of the wooden-to-netherite tools and the totem so that, in certain
 * display contexts, a runtime weapon skin is drawn in place of the vanilla model. register hooks
 * the Fabric after-bake callback and wraps only items whose id path is in ITEMS. Each update call
 * then picks a source in a fixed order: the mannequin preview skin for hand contexts, then the
 * preview skin in GUI slots, then the skin the owning player has selected. When none applies, it
 * falls back to the wrapped model. Any chosen skin is carried in a RenderArgument to the shared
 * RuntimeRenderer, which hands drawing to RuntimeWeaponAssets.
 */
package xyz.tornedor.cosmetics.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBakedItemModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class DynamicWeaponItemModel extends WrapperBakedItemModel {
    /**
     * Matched against the id path only, so the namespace is ignored. These are the same thirty
     * names that ItemSkinType.of recognises.
     */
    private static final Set<String> ITEMS = Set.of(
            "wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword", "netherite_sword",
            "wooden_pickaxe", "stone_pickaxe", "iron_pickaxe", "golden_pickaxe", "diamond_pickaxe", "netherite_pickaxe",
            "wooden_axe", "stone_axe", "iron_axe", "golden_axe", "diamond_axe", "netherite_axe",
            "wooden_shovel", "stone_shovel", "iron_shovel", "golden_shovel", "diamond_shovel", "netherite_shovel",
            "wooden_hoe", "stone_hoe", "iron_hoe", "golden_hoe", "diamond_hoe", "netherite_hoe", "totem_of_undying"
    );
    /**
     * One stateless renderer is shared by every wrapped model; the per-stack data travels in
     * RenderArgument instead.
     */
    private static final RuntimeRenderer RENDERER = new RuntimeRenderer();
    /**
     * Static and never reset, so the activation line below is printed at most once per game
     * session across all items.
     */
    private static boolean reported;

    private DynamicWeaponItemModel(ItemModel delegate) {
        super(delegate);
    }

    /**
     * Items not in ITEMS get their baked model back unchanged, so vanilla rendering costs nothing
     * extra for them.
     */
    public static void register() {
        ModelLoadingPlugin.register(context -> context.modifyItemModelAfterBake().register((model, modelContext) ->
                ITEMS.contains(modelContext.itemId().getPath()) ? new DynamicWeaponItemModel(model) : model));
    }

    @Override
    public void update(ItemStackRenderState output, ItemStack item, ItemModelResolver resolver, ItemDisplayContext displayContext, ClientLevel level, ItemOwner owner, int seed) {
        // Checked first, so while the mannequin preview is open, hand contexts show the preview
        // skin whatever the owner has equipped.
        if (ProductDetailScreen.mannequinPreviewActive() && isHand(displayContext) && ProductDetailScreen.previewSkin() != null) {
            output.newLayer().setupSpecialModel(RENDERER, new RenderArgument(ProductDetailScreen.previewSkin(), displayContext));
            return;
        }
        // In GUI slots the preview skin replaces every supported item while a preview skin is set,
        // not only the previewed one.
        if (displayContext == ItemDisplayContext.GUI && ProductDetailScreen.previewSkin() != null) {
            String skinId = ProductDetailScreen.previewSkin();
            output.setAnimated();
            output.setOversizedInGui(true);
            // Adding the skin id to the state's identity keeps GUI states for different skins from
            // being treated as identical.
            output.appendModelIdentityElement(skinId);
            output.newLayer().setupSpecialModel(RENDERER, new RenderArgument(skinId, displayContext));
            return;
        }
        // A null owner, or an owner that is not a living entity, leaves living null, and the
        // instanceof test below then fails.
        LivingEntity living = owner == null ? null : owner.asLivingEntity();
        if (living instanceof Player player && isHand(displayContext)) {
            // A null result means this player has no skin for this stack, and the code drops
            // through to the vanilla model.
            String skinId = RuntimeWeaponAssets.selected(player, item);
            if (skinId != null) {
                output.newLayer().setupSpecialModel(RENDERER, new RenderArgument(skinId, displayContext));
                if (!reported) {
                    reported = true;
                    System.out.println("[AmiCosmetics] Fabric item-model активирован: " + skinId + " (" + displayContext + ")");
                }
                return;
            }
        }
        super.update(output, item, resolver, displayContext, level, owner, seed);
    }

    /**
     * Only the four first- and third-person hand contexts count; ground, head, fixed and GUI
     * contexts are excluded.
     */
    private static boolean isHand(ItemDisplayContext displayContext) {
        return displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    private record RenderArgument(String skinId, ItemDisplayContext displayContext) {
    }

    private static final class RuntimeRenderer implements SpecialModelRenderer<RenderArgument> {
        @Override
        public void submit(RenderArgument argument, PoseStack pose, SubmitNodeCollector commands,
                           int lightCoords, int overlayCoords, boolean displaySide, int color) {
            // Null is skipped because extractArgument below always returns null; only the argument
            // set in update carries a skin.
            if (argument != null) {
                RuntimeWeaponAssets.render(pose, commands, lightCoords, argument.skinId(), argument.displayContext());
            }
        }

        /**
         * Reports a fixed box from -3 to 3 on each axis, whatever the skin, as the space the
         * special model may occupy.
         */
        public void getExtents(Consumer<Vector3fc> accumulator) {
            accumulator.accept(new Vector3f(-3.0F, -3.0F, -3.0F));
            accumulator.accept(new Vector3f(3.0F, 3.0F, 3.0F));
        }

        @Override
        public RenderArgument extractArgument(ItemStack item) {
            return null;
        }
    }
}
