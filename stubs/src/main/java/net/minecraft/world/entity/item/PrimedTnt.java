// Stand-in for the game's primed TNT: the fuse burns down by one a tick and it explodes at 0.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse;

    public PrimedTnt(final Level level, final int fuse) {
        super(level);
        this.fuse = fuse;
    }

    public void tick() {
        fuse--;
        if (fuse <= 0) {
            discard();
        }
    }

    public int getFuse() {
        return fuse;
    }

    public void setFuse(final int fuse) {
        this.fuse = fuse;
    }
}
