// Stand-in for the game's chat colours: each renders as its legacy formatting code.
package net.minecraft;

public enum ChatFormatting {
    GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), GRAY('7');

    private final char code;

    ChatFormatting(final char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
