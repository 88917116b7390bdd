// Stand-in for the game's flowing fluid: ticks between two spread steps.
package net.minecraft.world.level.material;

public class FlowingFluid {
    private final int spreadDelay;

    public FlowingFluid(final int spreadDelay) {
        this.spreadDelay = spreadDelay;
    }

    public int getSpreadDelay() {
        return spreadDelay;
    }
}
