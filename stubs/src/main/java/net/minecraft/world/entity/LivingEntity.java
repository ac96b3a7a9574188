// Stand-in for Minecraft's LivingEntity: attributes, body and head rotation, walk animation and held items.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity implements ItemOwner {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float walkAnimationPos, walkAnimationSpeed;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        attributes.put(Attributes.SCALE.value(), new AttributeInstance(Attributes.SCALE.value()));
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute.value()); }
    /**
     * Includes the baby halving, so a baby at scale 1 gives 0.5; the game's getScale is the scale
     * attribute alone, and the halving is in getAgeScale.
     */
    public float getScale() { return (float) getAttribute(Attributes.SCALE).getValue() * (isBaby() ? 0.5F : 1F); }
    public boolean isBaby() { return false; }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    @Override public float getBbWidth() { return super.getBbWidth() * getScale(); }
    @Override public float getBbHeight() { return super.getBbHeight() * getScale(); }
    @Override public LivingEntity asLivingEntity() { return this; }

    /** Walk speed follows the distance moved since the previous tick; the position runs on with it. */
    public void calculateEntityAnimation(boolean includeHeight) {
        double dx = getX() - xo, dy = includeHeight ? getY() - yo : 0, dz = getZ() - zo;
        float target = (float) Math.min(Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0, 1.0);
        walkAnimationSpeed += (target - walkAnimationSpeed) * 0.4F;
        walkAnimationPos += walkAnimationSpeed;
    }
}
