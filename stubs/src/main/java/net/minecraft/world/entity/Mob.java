// Stand-in for Minecraft's Mob: an entity with AI controls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;

/**
 * Minecraft's Mob ticks its sensing, goals, navigation and controls on each server AI step unless
 * AI is off, but this stub only holds them and never ticks them.
 */
public abstract class Mob extends LivingEntity {
    private final LookControl lookControl = new LookControl(this);
    private final MoveControl moveControl = new MoveControl();
    private final JumpControl jumpControl = new JumpControl();
    private final PathNavigation navigation = new PathNavigation();
    private final Sensing sensing = new Sensing();
    private final GoalSelector goalSelector = new GoalSelector();
    private boolean noAi, persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public PathNavigation getNavigation() { return navigation; }
    public Sensing getSensing() { return sensing; }
    public GoalSelector getGoalSelector() { return goalSelector; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
}
