// Stand-in for the game's stream codec: writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.function.Function;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    /** A codec for a value made of one field, written with that field's codec. */
    static <B, C, T1> StreamCodec<B, C> composite(final StreamCodec<? super B, T1> codec1,
            final Function<C, T1> getter1, final Function<T1, C> factory) {
        return new StreamCodec<>() {
            @Override
            public C decode(final B buffer) {
                return factory.apply(codec1.decode(buffer));
            }

            @Override
            public void encode(final B buffer, final C value) {
                codec1.encode(buffer, getter1.apply(value));
            }
        };
    }
}
