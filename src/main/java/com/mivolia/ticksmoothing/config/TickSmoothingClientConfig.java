/*
 * Declares three client display settings inside a "client" section. Its accessors return the live
 * value once the spec is loaded and a hard-coded default before that, so callers can read them at
 * any time. The warning threshold is bounded to 0.0-20.0 by defineInRange.
 */
package com.mivolia.ticksmoothing.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side config for Tick Smoothing (TPS display and chat warnings).
 */
public final class TickSmoothingClientConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Show smoothed TPS in the F3 debug overlay. */
    private static final ModConfigSpec.BooleanValue SHOW_TPS_IN_DEBUG_OVERLAY;

    /** Show chat warnings when TPS drops below a threshold. */
    private static final ModConfigSpec.BooleanValue CHAT_WARNINGS;

    /** TPS threshold for chat warnings (default: 15.0). */
    private static final ModConfigSpec.DoubleValue CHAT_WARNING_TPS_THRESHOLD;

    static {
        BUILDER.comment("Client-side Tick Smoothing display settings").push("client");

        SHOW_TPS_IN_DEBUG_OVERLAY = BUILDER
                .comment("Show the smoothed TPS and factor in the F3 debug overlay.")
                .define("showTpsInDebugOverlay", true);

        CHAT_WARNINGS = BUILDER
                .comment("Show a chat warning when TPS drops below the threshold.")
                .define("chatWarnings", false);

        CHAT_WARNING_TPS_THRESHOLD = BUILDER
                .comment(
                        "TPS threshold for chat warnings (0.0-20.0). " +
                        "A warning is shown when smoothed TPS falls below this value."
                )
                .defineInRange("chatWarningTpsThreshold", 15.0, 0.0, 20.0);

        BUILDER.pop();
    }

    /**
     * Must be built after the static block. Static initialisers run in source order, so building
     * earlier would produce a spec with none of the three values defined.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    // -------- Accessors --------

    public static boolean showTpsInDebugOverlay() {
        // Each fallback repeats the default passed to define, so changing a default means changing
        // both places; otherwise reads before and after loading would disagree.
        return SPEC.isLoaded() ? SHOW_TPS_IN_DEBUG_OVERLAY.get() : true;
    }

    public static boolean chatWarnings() {
        return SPEC.isLoaded() ? CHAT_WARNINGS.get() : false;
    }

    public static double chatWarningTpsThreshold() {
        return SPEC.isLoaded() ? CHAT_WARNING_TPS_THRESHOLD.get() : 15.0;
    }
}
