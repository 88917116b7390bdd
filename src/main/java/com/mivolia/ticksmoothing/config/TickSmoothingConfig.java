/*
 * Builds the server config spec. It holds a master toggle, the smoothing window and minimum
 * factor, per-module on/off switches, a block-entity allow/deny list, random-tick limits, the
 * rubber-banding toggle and a watchdog mode. These are grouped into general, actions, world and
 * safety sections by push/pop pairs. Each accessor returns the live value once SPEC is loaded and
 * otherwise a hard-coded default equal to the one given to the builder. TickSmoothingCommand reads
 * the boolean toggles through these accessors to list active modules and to decide whether status
 * is shown at all.
 */
package com.mivolia.ticksmoothing.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server/SP config for Tick Smoothing.
 *
 * <p>Each module has its own on/off toggle.
 */
public final class TickSmoothingConfig {

    /**
     * BUILDER is declared before the static block and SPEC after it. Static initialisers run top
     * to bottom, so every define call has finished, and every final field has been assigned,
     * before build() fixes the spec's contents.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // -------- General --------
    private static final ModConfigSpec.BooleanValue ENABLED;
    private static final ModConfigSpec.IntValue TPS_WINDOW;
    private static final ModConfigSpec.DoubleValue MIN_FACTOR;

    // -------- Player action modules --------
    private static final ModConfigSpec.BooleanValue BLOCK_BREAKING;
    private static final ModConfigSpec.BooleanValue ITEM_USE;
    private static final ModConfigSpec.BooleanValue BOW;
    private static final ModConfigSpec.BooleanValue CROSSBOW;
    private static final ModConfigSpec.BooleanValue ITEM_PICKUP;

    // -------- World / entity modules --------
    private static final ModConfigSpec.BooleanValue POTION_EFFECTS;
    private static final ModConfigSpec.BooleanValue MOB_TIMERS;
    private static final ModConfigSpec.BooleanValue FLUID_SPREAD;
    private static final ModConfigSpec.BooleanValue RANDOM_TICK;
    private static final ModConfigSpec.BooleanValue DAYTIME;
    private static final ModConfigSpec.BooleanValue PORTAL;
    private static final ModConfigSpec.BooleanValue SLEEPING;
    private static final ModConfigSpec.BooleanValue TNT;
    private static final ModConfigSpec.BooleanValue BLOCK_ENTITIES;

    // -------- Block-entity mask --------
    private static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCK_ENTITY_MASK;

    // -------- Safety / multipliers --------
    private static final ModConfigSpec.IntValue MAX_RANDOM_TICK_MULTIPLIER;
    private static final ModConfigSpec.DoubleValue RANDOM_TICK_TPS_FLOOR;

    // -------- Anti-rubber-band --------
    private static final ModConfigSpec.BooleanValue REDUCE_RUBBER_BANDING;

    // -------- Watchdog --------
    private static final ModConfigSpec.EnumValue<WatchdogMode> WATCHDOG_MODE;

    /** Watchdog behaviour mode. */
    public enum WatchdogMode {
        /** Do nothing — vanilla behaviour. */
        VANILLA,
        /** Log a warning. */
        WARN_ONLY,
        /** Increase the watchdog timeout proportionally. */
        EXTEND
    }

    static {
        // Each push opens a named section and the matching pop closes it, so keys land under paths
        // such as general.enabled and actions.bow. A missing pop would nest every later section
        // inside the previous one and change all of their paths.
        BUILDER.comment("General settings for Tick Smoothing").push("general");

        ENABLED = BUILDER
                .comment("Master toggle. When disabled, Tick Smoothing does nothing (factor = 1.0).")
                .define("enabled", true);

        TPS_WINDOW = BUILDER
                .comment("Number of recent ticks in the TPS smoothing window (5-200).")
                .defineInRange("tpsWindow", 40, 5, 200);

        // The lower bound is 0.01 rather than 0.0, so a loaded minFactor is never zero. The 0.05
        // default is repeated in the minFactor() fallback.
        MIN_FACTOR = BUILDER
                .comment("Minimum smoothing factor (0.01-1.0). " +
                         "Lower values allow more aggressive catch-up on very laggy servers.")
                .defineInRange("minFactor", 0.05, 0.01, 1.0);

        BUILDER.pop();
        BUILDER.comment("Compensation modules for player actions").push("actions");

        BLOCK_BREAKING = BUILDER
                .comment("Compensate block-breaking time when TPS is low.")
                .define("blockBreaking", true);

        ITEM_USE = BUILDER
                .comment("Compensate item-use duration (eating, potions, etc.).")
                .define("itemUse", true);

        BOW = BUILDER
                .comment("Compensate bow charge speed.")
                .define("bow", true);

        CROSSBOW = BUILDER
                .comment("Compensate crossbow charge speed.")
                .define("crossbow", true);

        ITEM_PICKUP = BUILDER
                .comment("Compensate item pickup delay.")
                .define("itemPickup", true);

        BUILDER.pop();
        BUILDER.comment("World and entity compensation modules").push("world");

        POTION_EFFECTS = BUILDER
                .comment("Run potion effects extra iterations when TPS is low.")
                .define("potionEffects", true);

        MOB_TIMERS = BUILDER
                .comment("Accelerate mob timers (breeding, growth) when TPS is low.")
                .define("mobTimers", true);

        FLUID_SPREAD = BUILDER
                .comment("Speed up fluid spread when TPS is low.")
                .define("fluidSpread", true);

        RANDOM_TICK = BUILDER
                .comment("Accelerate random ticks when TPS is low (capped by maxRandomTickMultiplier).")
                .define("randomTick", true);

        DAYTIME = BUILDER
                .comment("Accelerate day/night cycle when TPS is low.")
                .define("daytime", true);

        PORTAL = BUILDER
                .comment("Compensate portal transition delay when TPS is low.")
                .define("portal", true);

        SLEEPING = BUILDER
                .comment("Accelerate sleeping progress when TPS is low.")
                .define("sleeping", true);

        // tnt and blockEntities are the only module toggles that default to false, and their
        // accessors fall back to false as well. Every other module toggle defaults to true.
        TNT = BUILDER
                .comment("Accelerate TNT fuse when TPS is low. OFF by default for safety.")
                .define("tnt", false);

        BLOCK_ENTITIES = BUILDER
                .comment("Extra-tick block entities when TPS is low. OFF by default (experimental).")
                .define("blockEntities", false);

        // The element validator accepts only String values, and blockEntityMask() relies on this
        // when it casts the stored list to List<String>. The single default entry "*:*" is also
        // the unloaded fallback.
        BLOCK_ENTITY_MASK = BUILDER
                .comment("Allow/deny list for extra-ticked block entities (namespace:id format).")
                .defineList("blockEntityMask", List.of("*:*"), obj -> obj instanceof String);

        // maxRandomTickMultiplier is bounded to 1-10 and randomTickTpsFloor to 0.0-20.0. Their
        // defaults, 3 and 8.0, are repeated in their accessors.
        MAX_RANDOM_TICK_MULTIPLIER = BUILDER
                .comment("Maximum random-tick multiplier (1-10). Caps the extra random ticks per tick.")
                .defineInRange("maxRandomTickMultiplier", 3, 1, 10);

        RANDOM_TICK_TPS_FLOOR = BUILDER
                .comment("Minimum TPS below which random-tick acceleration is disabled to avoid feedback loops (0.0-20.0).")
                .defineInRange("randomTickTpsFloor", 8.0, 0.0, 20.0);

        BUILDER.pop();
        BUILDER.comment("Safety and anti-rubber-banding settings").push("safety");

        REDUCE_RUBBER_BANDING = BUILDER
                .comment("Widen the 'moved too quickly' threshold when TPS is low, reducing rubber-banding.")
                .define("reduceRubberBanding", true);

        // defineEnum limits the value to the WatchdogMode constants, with VANILLA as the default.
        WATCHDOG_MODE = BUILDER
                .comment("Watchdog behaviour: VANILLA (do nothing), WARN_ONLY (log warning), or EXTEND (increase timeout proportionally).")
                .defineEnum("watchdogMode", WatchdogMode.VANILLA);

        BUILDER.pop();
    }

    /**
     * Built last so the spec includes all four sections. TickSmoothing registers it as the SERVER
     * config, so isLoaded() stays false until that config is loaded.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    // -------- Accessors (safe to call before / after config load) --------

    public static boolean enabled() {
        // Before loading, enabled() returns true. Code that checks it early therefore treats the
        // mod as on, matching the define default.
        return SPEC.isLoaded() ? ENABLED.get() : true;
    }

    public static int tpsWindow() {
        return SPEC.isLoaded() ? TPS_WINDOW.get() : 40;
    }

    public static double minFactor() {
        return SPEC.isLoaded() ? MIN_FACTOR.get() : 0.05;
    }

    /**
     * Every boolean module accessor follows the same pattern, with a fallback equal to its define
     * default. Adding a module needs a field, a define call inside the right section, and an
     * accessor; listing it in the status output also needs a matching appendIf line in
     * TickSmoothingCommand.
     */
    public static boolean blockBreaking() {
        return SPEC.isLoaded() ? BLOCK_BREAKING.get() : true;
    }

    public static boolean itemUse() {
        return SPEC.isLoaded() ? ITEM_USE.get() : true;
    }

    public static boolean bow() {
        return SPEC.isLoaded() ? BOW.get() : true;
    }

    public static boolean crossbow() {
        return SPEC.isLoaded() ? CROSSBOW.get() : true;
    }

    public static boolean itemPickup() {
        return SPEC.isLoaded() ? ITEM_PICKUP.get() : true;
    }

    public static boolean potionEffects() {
        return SPEC.isLoaded() ? POTION_EFFECTS.get() : true;
    }

    public static boolean mobTimers() {
        return SPEC.isLoaded() ? MOB_TIMERS.get() : true;
    }

    public static boolean fluidSpread() {
        return SPEC.isLoaded() ? FLUID_SPREAD.get() : true;
    }

    public static boolean randomTick() {
        return SPEC.isLoaded() ? RANDOM_TICK.get() : true;
    }

    public static boolean daytime() {
        return SPEC.isLoaded() ? DAYTIME.get() : true;
    }

    public static boolean portal() {
        return SPEC.isLoaded() ? PORTAL.get() : true;
    }

    public static boolean sleeping() {
        return SPEC.isLoaded() ? SLEEPING.get() : true;
    }

    public static boolean tnt() {
        return SPEC.isLoaded() ? TNT.get() : false;
    }

    public static boolean blockEntities() {
        return SPEC.isLoaded() ? BLOCK_ENTITIES.get() : false;
    }

    public static List<String> blockEntityMask() {
        // The unchecked cast holds because the list validator accepts only Strings. The unloaded
        // fallback is an immutable List.of, so callers cannot modify the returned list in that
        // case.
        return SPEC.isLoaded() ? (List<String>) BLOCK_ENTITY_MASK.get() : List.of("*:*");
    }

    public static int maxRandomTickMultiplier() {
        return SPEC.isLoaded() ? MAX_RANDOM_TICK_MULTIPLIER.get() : 3;
    }

    public static double randomTickTpsFloor() {
        return SPEC.isLoaded() ? RANDOM_TICK_TPS_FLOOR.get() : 8.0;
    }

    public static boolean reduceRubberBanding() {
        return SPEC.isLoaded() ? REDUCE_RUBBER_BANDING.get() : true;
    }

    public static WatchdogMode watchdogMode() {
        // Falls back to VANILLA, the same default given to defineEnum.
        return SPEC.isLoaded() ? WATCHDOG_MODE.get() : WatchdogMode.VANILLA;
    }
}
