// Stand-in for the loader's payload registrar: keeps each client-bound payload's codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, ClientBound<?>> CLIENT_BOUND = new ConcurrentHashMap<>();

    /** The version is not checked: the host's client and server are the same build. */
    public PayloadRegistrar(final String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(final CustomPacketPayload.Type<T> type,
            final StreamCodec<? super FriendlyByteBuf, T> codec, final BiConsumer<T, IPayloadContext> handler) {
        CLIENT_BOUND.put(type, new ClientBound<>(codec, handler));
        return this;
    }

    /** Sends the payload over the wire: encoded with its codec, decoded and handed to its handler. */
    public static void deliver(final CustomPacketPayload payload, final IPayloadContext receiver) {
        final ClientBound<?> registration = CLIENT_BOUND.get(payload.type());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type());
        }
        registration.deliver(payload, receiver);
    }

    private record ClientBound<T>(StreamCodec<? super FriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
        @SuppressWarnings("unchecked")
        void deliver(final CustomPacketPayload payload, final IPayloadContext receiver) {
            final FriendlyByteBuf wire = new FriendlyByteBuf();
            codec.encode(wire, (T) payload);
            handler.accept(codec.decode(wire), receiver);
        }
    }
}
