// Stand-in for brigadier's command context: the source that typed the command.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(final S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
