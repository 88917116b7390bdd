// Stand-in for the game's basic codecs: only FLOAT, as four bytes.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
        @Override
        public Float decode(final ByteBuf buffer) {
            return buffer.readFloat();
        }

        @Override
        public void encode(final ByteBuf buffer, final Float value) {
            buffer.writeFloat(value);
        }
    };
}
