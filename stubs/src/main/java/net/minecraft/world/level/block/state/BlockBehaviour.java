// Stand-in for the game's block behaviour: a block state's break progress per tick.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
    public static class BlockStateBase {
        private final float hardness;

        public BlockStateBase(final float hardness) {
            this.hardness = hardness;
        }

        /** Share of the block broken per tick with a tool of the given speed. */
        public float getDestroyProgress(final float toolSpeed) {
            return toolSpeed / hardness / 30.0f;
        }
    }
}
