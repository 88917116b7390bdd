// Stand-in for the game's level: its side, its day clock and its block-entity tickers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

public class Level {
    private final boolean clientSide;
    protected final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
    private long dayTime;

    public Level(final boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** One tick of the day clock. */
    public void tickTime() {
        dayTime += advanceDaytime();
    }

    /** The day clock's step for this tick. */
    protected long advanceDaytime() {
        return 1L;
    }

    public void addBlockEntityTicker(final TickingBlockEntity ticker) {
        blockEntityTickers.add(ticker);
    }

    /** Ticks each block entity once. */
    public void tickBlockEntities() {
        blockEntityTickers.forEach(TickingBlockEntity::tick);
    }
}
