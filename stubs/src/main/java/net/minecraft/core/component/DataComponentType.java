// Stand-in for Minecraft's DataComponentType: a typed key for a component value.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
