// Stand-in for Minecraft's PathNavigation: a client-side mob follows no path.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    private boolean inProgress;

    public void tick() {}
    public void stop() { inProgress = false; }
    public boolean isInProgress() { return inProgress; }
}
