// Stand-in for the game's player: a sleep counter that grows by one a tick up to 100, and chat.
package net.minecraft.world.entity.player;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private int sleepCounter;
    private boolean sleeping;
    /** Where the player's chat messages go; the host prints them. */
    public Consumer<Component> chat = message -> { };

    public Player(final Level level) {
        super(level);
    }

    public void startSleeping() {
        sleeping = true;
        sleepCounter = 0;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public int getSleepTimer() {
        return sleepCounter;
    }

    public void tick() {
        if (sleeping && sleepCounter < 100) {
            sleepCounter++;
        }
    }

    public void displayClientMessage(final Component message, final boolean actionBar) {
        chat.accept(message);
    }
}
