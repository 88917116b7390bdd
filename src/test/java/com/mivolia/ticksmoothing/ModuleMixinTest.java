/*
 * Tests each smoothing module through the mixin that applies it, at 10 TPS. Before each test the
 * host resets to default config. One 100 ms tick then sets factor 0.5 and owes one missed tick, so
 * a counter stepping by 1 per tick steps by 2, and a duration or delay is halved. Each test then
 * turns its module off with off and checks that the plain step returns. Capped modules (potion
 * effects, sleeping, random ticks, bow power) are also pushed past their caps.
 */
package com.mivolia.ticksmoothing;

import static com.mivolia.ticksmoothing.TestHost.SERVER;
import static com.mivolia.ticksmoothing.TestHost.lag;
import static com.mivolia.ticksmoothing.TestHost.set;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.ServerWatchdog;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 9 to 24: each module through its applied mixin, at 10 TPS (factor 0.5, one missed tick). */
class ModuleMixinTest {

    private final Level level = new Level(false);

    @BeforeEach
    void slowServer() throws Exception {
        TestHost.reset();
        lag(100);
    }

    private static void off(final String module) throws Exception {
        set(SERVER, module, false);
    }

    @Test
    void blockBreaking() throws Exception {
        final BlockBehaviour.BlockStateBase stone = new BlockBehaviour.BlockStateBase(1.5f);
        // Destroy progress, 1 / hardness / 30, is divided by the factor, so 0.5 doubles it.
        assertEquals(2 / 1.5f / 30, stone.getDestroyProgress(1), 1e-6f);
        off("actions.blockBreaking");
        assertEquals(1 / 1.5f / 30, stone.getDestroyProgress(1), 1e-6f);
    }

    @Test
    void itemUse() throws Exception {
        assertEquals(16, new ItemStack(32).getUseDuration());
        off("actions.itemUse");
        assertEquals(32, new ItemStack(32).getUseDuration());
    }

    @Test
    void bowPowerIsCappedAtOne() throws Exception {
        // At factor 0.5, 8 ticks count as 16, doubling the power from 0.4 to 0.8; 14 ticks would
        // pass full power, so 1.0 is kept.
        assertEquals(0.8f, BowItem.getPowerForTime(8), 1e-6f);
        assertEquals(1.0f, BowItem.getPowerForTime(14));
        off("actions.bow");
        assertEquals(0.4f, BowItem.getPowerForTime(8), 1e-6f);
    }

    @Test
    void crossbow() throws Exception {
        // 25 × 0.5 = 12.5, rounded up to 13.
        assertEquals(13, CrossbowItem.getChargeDuration(null));
        off("actions.crossbow");
        assertEquals(25, CrossbowItem.getChargeDuration(null));
    }

    /** The 32767 sentinel is left alone; every other item gets the tick's missed ticks. */
    @Test
    void itemPickup() throws Exception {
        final ItemEntity never = new ItemEntity(level, 32767);
        final ItemEntity first = new ItemEntity(level, 10);
        final ItemEntity second = new ItemEntity(level, 10);
        never.tick();
        first.tick();
        second.tick();
        assertEquals(32767, never.getPickupDelay());
        // Each item loses its own tick plus the tick's one missed tick: 10 becomes 8. The second
        // item gets the same, since every caller in a tick reads the same count.
        assertEquals(8, first.getPickupDelay());
        assertEquals(8, second.getPickupDelay());
        lag(100);
        off("actions.itemPickup");
        first.tick();
        // Module off: only the normal step, 8 − 1 = 7.
        assertEquals(7, first.getPickupDelay());
    }

    @Test
    void potionEffectsCappedAtTenExtraTicks() throws Exception {
        final LivingEntity zombie = new LivingEntity(level);
        final LivingEntity skeleton = new LivingEntity(level);
        zombie.effectDuration = 100;
        skeleton.effectDuration = 100;
        zombie.baseTick();
        skeleton.baseTick();
        // 100 minus the normal tick and one extra is 98, for both entities.
        assertEquals(98, zombie.effectDuration);
        assertEquals(98, skeleton.effectDuration, "a second entity in the same tick");
        // 1000 ms is twenty ticks' time, so 19 are owed, but extra ticks stop at 10: 98 − 1 − 10 =
        // 87.
        lag(1000);
        zombie.baseTick();
        assertEquals(87, zombie.effectDuration);
        off("world.potionEffects");
        zombie.baseTick();
        assertEquals(86, zombie.effectDuration);
    }

    @Test
    void mobTimers() throws Exception {
        final AgeableMob baby = new AgeableMob(level);
        baby.setAge(-100);
        final Animal calf = new Animal(level);
        calf.setAge(-100);
        calf.setInLoveTime(100);
        baby.aiStep();
        calf.aiStep();
        // Age rises by 2 from −100; the love timer, handled in the same step, also falls by 2,
        // from 100 to 98.
        assertEquals(-98, baby.getAge());
        assertEquals(-98, calf.getAge(), "a second mob in the same tick");
        assertEquals(98, calf.getInLoveTime(), "after its own aging");
        lag(100);
        off("world.mobTimers");
        baby.aiStep();
        assertEquals(-97, baby.getAge());
    }

    @Test
    void fluidSpread() throws Exception {
        assertEquals(15, new FlowingFluid(30).getSpreadDelay());
        off("world.fluidSpread");
        assertEquals(30, new FlowingFluid(30).getSpreadDelay());
    }

    @Test
    void randomTickCappedAndFloored() throws Exception {
        final ServerLevel world = new ServerLevel();
        // Three random ticks at factor 0.5 become 3 × 2 = 6; getRandomTicks is a running total
        // across calls.
        world.tickChunk(3);
        assertEquals(6, world.getRandomTicks());
        set(SERVER, "world.maxRandomTickMultiplier", 1);
        world.tickChunk(3);
        // With maxRandomTickMultiplier 1, only the plain 3 are added: 6 + 3 = 9.
        assertEquals(9, world.getRandomTicks());
        TestHost.reset();
        // Reset restores the default config; 200 ms is 5 TPS, under the 8 TPS floor, so no
        // multiplier applies and only 3 are added: 12.
        lag(200);
        world.tickChunk(3);
        assertEquals(12, world.getRandomTicks(), "below the 8 TPS floor");
        TestHost.reset();
        lag(100);
        off("world.randomTick");
        world.tickChunk(3);
        assertEquals(15, world.getRandomTicks());
    }

    @Test
    void daytimeCarriesTheFraction() throws Exception {
        // One normal step plus one missed tick gives 2.
        level.tickTime();
        assertEquals(2, level.getDayTime());
        TestHost.reset();
        lag(125);
        final Level other = new Level(false);
        for (int i = 0; i < 10; i++) {
            other.tickTime();
        }
        // 125 ms is 8 TPS, factor 0.4, so each tick advances 1 / 0.4 = 2.5. The leftover half
        // carries into the next tick, so ten ticks on a fresh level give exactly 25.
        assertEquals(25, other.getDayTime(), "10 ticks at factor 0.4");
        off("world.daytime");
        level.tickTime();
        assertEquals(3, level.getDayTime());
    }

    @Test
    void portal() throws Exception {
        // A portal delay of 10 is halved to 5.
        assertEquals(5, new Entity(level).getDimensionChangingDelay());
        off("world.portal");
        assertEquals(10, new Entity(level).getDimensionChangingDelay());
    }

    @Test
    void sleepingCappedAtHundred() throws Exception {
        final Player player = new Player(level);
        player.tick();
        assertEquals(0, player.getSleepTimer(), "not sleeping");
        player.startSleeping();
        player.tick();
        // One tick adds 1 + 1 = 2.
        assertEquals(2, player.getSleepTimer());
        for (int i = 0; i < 60; i++) {
            lag(100);
            player.tick();
        }
        // Sixty more ticks at +2 would pass 100; the timer stops at 100.
        assertEquals(100, player.getSleepTimer());
        off("world.sleeping");
        player.startSleeping();
        lag(100);
        player.tick();
        // startSleeping restarts the timer, and with the module off it gains only 1.
        assertEquals(1, player.getSleepTimer());
    }

    @Test
    void tntOffByDefault() throws Exception {
        final PrimedTnt tnt = new PrimedTnt(level, 80);
        tnt.tick();
        assertEquals(79, tnt.getFuse());
        set(SERVER, "world.tnt", true);
        tnt.tick();
        // Once enabled, the fuse drops by 1 + 1: 79 becomes 77.
        assertEquals(77, tnt.getFuse());
    }

    /** A 100 s tick against the 60 s threshold, then a 400 s one against EXTEND's 5x ceiling. */
    @Test
    void watchdogModes() throws Exception {
        assertFalse(watchdogSurvives(100_000));
        set(SERVER, "safety.watchdogMode", "WARN_ONLY");
        assertTrue(watchdogSurvives(100_000));
        set(SERVER, "safety.watchdogMode", "EXTEND");
        assertTrue(watchdogSurvives(100_000));
        // EXTEND allows up to 5 × 60 = 300 s, so a 100 s tick passes and a 400 s tick stops the
        // server.
        assertFalse(watchdogSurvives(400_000));
    }

    private static boolean watchdogSurvives(final double mspt) throws Exception {
        final MinecraftServer server = lag(mspt);
        new ServerWatchdog(server).run();
        // A server the watchdog halted reports isRunning false.
        return server.isRunning();
    }

    /** Off by default; then the mask's wildcard, allow and deny rules. */
    @Test
    void blockEntitiesByMask() throws Exception {
        // Counts tick() calls per ticker, in the same order as ids.
        final int[] ticks = new int[3];
        final String[] ids = {"minecraft:furnace", "minecraft:hopper", "create:press"};
        for (int i = 0; i < ids.length; i++) {
            final int index = i;
            level.addBlockEntityTicker(new TickingBlockEntity() {
                @Override
                public void tick() {
                    ticks[index]++;
                }

                @Override
                public String getType() {
                    return ids[index];
                }
            });
        }
        level.tickBlockEntities();
        // With the module off, only vanilla's pass runs: one tick each.
        assertArrayEquals(new int[] {1, 1, 1}, ticks);
        set(SERVER, "world.blockEntities", true);
        level.tickBlockEntities();
        // The default mask *:* allows all three, so each gets vanilla's tick plus one extra.
        assertArrayEquals(new int[] {3, 3, 3}, ticks, "*:* allows all");
        set(SERVER, "world.blockEntityMask", List.of("minecraft:*", "!*:hopper"));
        lag(100);
        level.tickBlockEntities();
        // The furnace matches minecraft:* and gets +2. The hopper matches it too, but !*:hopper
        // denies it, so +1. create:press matches no allow entry, so +1.
        assertArrayEquals(new int[] {5, 4, 4}, ticks);
        set(SERVER, "world.blockEntityMask", List.of("*:press"));
        lag(100);
        level.tickBlockEntities();
        // Only *:press allows, so the press gets +2 and the others +1.
        assertArrayEquals(new int[] {6, 5, 6}, ticks);
    }

    @Test
    void reduceRubberBanding() throws Exception {
        final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
        // A 12-block move is accepted at factor 0.5, where the mixin raises the 100 threshold to
        // 100 / 0.5 = 200.
        connection.handleMovePlayer(12, 0, 0);
        assertEquals(12, connection.getX());
        off("safety.reduceRubberBanding");
        connection.handleMovePlayer(24, 0, 0);
        // With the module off, the same 12-block step from 12 to 24 exceeds the plain threshold,
        // so x stays at 12.
        assertEquals(12, connection.getX(), "snapped back");
    }
}
