// Stand-in for Minecraft's EntityRenderDispatcher: picks each entity's renderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;

public class EntityRenderDispatcher {
    private final EntityRendererProvider.Context context;
    private AvatarRenderer wide, slim;
    private MobRenderer mobs;

    public EntityRenderDispatcher(EntityRendererProvider.Context context) { this.context = context; }

    /** Builds the renderers anew, as a resource reload does. */
    public void onResourceManagerReload() {
        wide = new AvatarRenderer(context, false);
        slim = new AvatarRenderer(context, true);
        mobs = new MobRenderer(context);
    }

    public AvatarRenderer avatarRenderer(boolean slimArms) { return slimArms ? slim : wide; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof Avatar) {
            boolean slimArms = entity instanceof ClientAvatarEntity avatar && avatar.getSkin().model() == PlayerModelType.SLIM;
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) avatarRenderer(slimArms);
        }
        // Every non-avatar entity shares this one generic renderer; Minecraft keeps a renderer for
        // each entity type.
        return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) mobs;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderer renderer = getRenderer(entity);
        return renderer.createRenderState(entity, partialTick);
    }

    /** Submits a state with the renderer of the entity it was extracted from. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void submit(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        Entity entity = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.getEntity(state.id);
        if (entity == null) return;
        EntityRenderer renderer = getRenderer(entity);
        renderer.submit(state, poseStack, collector);
    }

    /** Any other living entity: its model, textured after its type. */
    private static final class MobRenderer extends LivingEntityRenderer<LivingEntity, LivingEntityRenderState, EntityModel<LivingEntityRenderState>> {
        MobRenderer(EntityRendererProvider.Context context) {
            super(context, new EntityModel<>("mob") {}, 0.5F);
        }

        @Override public LivingEntityRenderState createRenderState() { return new LivingEntityRenderState(); }

        @Override
        public Identifier getTextureLocation(LivingEntityRenderState state) {
            Entity entity = Minecraft.getInstance().level.getEntity(state.id);
            Identifier type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            return Identifier.fromNamespaceAndPath(type.getNamespace(), "textures/entity/" + type.getPath() + ".png");
        }
    }
}
