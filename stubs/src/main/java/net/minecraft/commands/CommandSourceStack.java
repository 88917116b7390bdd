// Stand-in for the game's command source: a permission level and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(final int permissionLevel, final Consumer<Component> output) {
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public boolean hasPermission(final int level) {
        return permissionLevel >= level;
    }

    /**
     * allowLogging is ignored, unlike the game, which also informs operators.
     */
    public void sendSuccess(final Supplier<Component> message, final boolean allowLogging) {
        output.accept(message.get());
    }
}
