// Stand-in for Minecraft's GoalSelector: runs the goals a mob was given (a client-side pet has none).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<Runnable> goals = new ArrayList<>();

    public void addGoal(Runnable goal) { goals.add(goal); }
    /**
     * Runs every goal each tick, with no priorities or control flags.
     */
    public void tick() { goals.forEach(Runnable::run); }
}
