/*
 * Registers two operator-only command trees, ticksmoothing and tsmooth, which share the same
 * status and reload handlers. The status handler reads the server config, plus the smoothed TPS
 * and factor from TickRateService, and sends its lines as chat feedback. The module line comes
 * from enabledModules, which passes every module toggle through appendIf to build one
 * comma-separated string.
 */
package com.mivolia.ticksmoothing.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * {@code /ticksmoothing} command (aliased as {@code /tsmooth}) for operators.
 *
 * <ul>
 *   <li>{@code status} — print current TPS, factor, and the list of active
 *       compensation modules.</li>
 *   <li>{@code reload} — report that the config was reloaded.</li>
 * </ul>
 */
public final class TickSmoothingCommand {

    private TickSmoothingCommand() {}

    /**
     * Both trees check for permission level 2 on the source before any child is reached. The root
     * literal has no executes of its own, so only the status and reload children run code;
     * changing one tree without the other would make the alias behave differently.
     */
    public static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("ticksmoothing")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("status").executes(ctx -> showStatus(ctx.getSource())))
                        .then(Commands.literal("reload").executes(ctx -> doReload(ctx.getSource())))
        );

        // Shorter alias for day-to-day typing.
        dispatcher.register(
                Commands.literal("tsmooth")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("status").executes(ctx -> showStatus(ctx.getSource())))
                        .then(Commands.literal("reload").executes(ctx -> doReload(ctx.getSource())))
        );
    }

    /**
     * Returns 1 in both branches as the Brigadier success count. When the master toggle is off, it
     * sends only the yellow disabled line and never queries TickRateService. The false argument to
     * sendSuccess keeps each line from being broadcast to other operators.
     */
    private static int showStatus(final CommandSourceStack src) {
        if (!TickSmoothingConfig.enabled()) {
            src.sendSuccess(() -> Component.translatable(
                    "commands.tick_smoothing.status.disabled"
            ).withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }

        final float tps = TickRateService.INSTANCE.smoothedTps();
        final float factor = TickRateService.INSTANCE.factor();

        src.sendSuccess(() -> Component.translatable(
                "commands.tick_smoothing.status.header"
        ).withStyle(ChatFormatting.GREEN), false);

        // TPS is shown to one decimal and the factor to two. For example, tps 17.46 and factor
        // 0.873 become "17.5" and "0.87". String.format uses the default locale, so the decimal
        // separator may be a comma.
        src.sendSuccess(() -> Component.translatable(
                "commands.tick_smoothing.status.tps",
                String.format("%.1f", tps),
                String.format("%.2f", factor)
        ).withStyle(ChatFormatting.AQUA), false);

        // List enabled modules.
        src.sendSuccess(() -> Component.literal("Modules: ").append(
                enabledModules()
        ).withStyle(ChatFormatting.GRAY), false);

        return 1;
    }

    /**
     * Checks the toggles in a fixed order, so the output order never depends on the order of the
     * config file; with only bow and tnt on, the result is "bow, tnt". The master enabled flag and
     * the non-boolean settings are not listed. If no toggle is on, the builder stays empty and a
     * red "(none)" is returned instead.
     */
    private static Component enabledModules() {
        final StringBuilder sb = new StringBuilder();
        appendIf(sb, "blockBreaking", TickSmoothingConfig.blockBreaking());
        appendIf(sb, "itemUse", TickSmoothingConfig.itemUse());
        appendIf(sb, "bow", TickSmoothingConfig.bow());
        appendIf(sb, "crossbow", TickSmoothingConfig.crossbow());
        appendIf(sb, "itemPickup", TickSmoothingConfig.itemPickup());
        appendIf(sb, "potionEffects", TickSmoothingConfig.potionEffects());
        appendIf(sb, "mobTimers", TickSmoothingConfig.mobTimers());
        appendIf(sb, "fluidSpread", TickSmoothingConfig.fluidSpread());
        appendIf(sb, "randomTick", TickSmoothingConfig.randomTick());
        appendIf(sb, "daytime", TickSmoothingConfig.daytime());
        appendIf(sb, "portal", TickSmoothingConfig.portal());
        appendIf(sb, "sleeping", TickSmoothingConfig.sleeping());
        appendIf(sb, "tnt", TickSmoothingConfig.tnt());
        appendIf(sb, "blockEntities", TickSmoothingConfig.blockEntities());
        appendIf(sb, "reduceRubberBanding", TickSmoothingConfig.reduceRubberBanding());

        if (sb.isEmpty()) {
            return Component.literal("(none)").withStyle(ChatFormatting.RED);
        }
        return Component.literal(sb.toString());
    }

    /**
     * Adds the ", " separator only when the buffer already holds a name, so no leading or trailing
     * comma appears. A disabled name adds nothing at all.
     */
    private static void appendIf(final StringBuilder sb, final String name, final boolean enabled) {
        if (enabled) {
            if (!sb.isEmpty()) {
                sb.append(", ");
            }
            sb.append(name);
        }
    }

    /**
     * Sends only the translated confirmation and returns 1; it reads and writes no config values
     * itself.
     */
    private static int doReload(final CommandSourceStack src) {
        src.sendSuccess(() -> Component.translatable(
                "commands.tick_smoothing.reload.done"
        ).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }
}
