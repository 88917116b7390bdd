// Stand-in for the game's animal: after the ageable mob's step, it counts the in-love time down by one a tick.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.Level;

public class Animal extends AgeableMob {
    private int inLove;

    public Animal(final Level level) {
        super(level);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (inLove > 0) {
            inLove--;
        }
    }

    public int getInLoveTime() {
        return inLove;
    }

    public void setInLoveTime(final int inLove) {
        this.inLove = inLove;
    }
}
