// Stand-in for the game's ageable mob: its age moves toward 0 by one each tick.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends LivingEntity {
    private int age;

    public AgeableMob(final Level level) {
        super(level);
    }

    public void aiStep() {
        if (age < 0) {
            age++;
        } else if (age > 0) {
            age--;
        }
    }

    public int getAge() {
        return age;
    }

    public void setAge(final int age) {
        this.age = age;
    }
}
