// Stand-in for Minecraft's AttributeInstance: the base value of one attribute on one entity.
package net.minecraft.world.entity.ai.attributes;

public final class AttributeInstance {
    private double baseValue;

    public AttributeInstance(Attribute attribute) { baseValue = attribute.defaultValue(); }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { baseValue = value; }
    /**
     * Returns the base value alone; the game applies modifiers and clamps the result.
     */
    public double getValue() { return baseValue; }
}
