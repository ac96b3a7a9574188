// Stand-in for Minecraft's AnimationState: when an entity animation started, or that it is stopped.
package net.minecraft.world.entity;

public final class AnimationState {
    private int startTick = Integer.MIN_VALUE;

    public void start(int tick) { startTick = tick; }
    public void startIfStopped(int tick) { if (!isStarted()) start(tick); }
    public void stop() { startTick = Integer.MIN_VALUE; }
    public boolean isStarted() { return startTick != Integer.MIN_VALUE; }

    public void animateWhen(boolean condition, int tick) {
        if (condition) startIfStopped(tick);
        else stop();
    }
}
