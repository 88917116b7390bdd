// Stand-in for the loader's packet distributor: sends to the connections the host has opened.
package net.neoforged.neoforge.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** One receiving side per connected player. */
    public static final List<IPayloadContext> PLAYERS = new CopyOnWriteArrayList<>();

    private PacketDistributor() {}

    public static void sendToAllPlayers(final CustomPacketPayload payload) {
        PLAYERS.forEach(player -> PayloadRegistrar.deliver(payload, player));
    }
}
