// Stand-in for the server's play connection: a player's move is snapped back when it is too quick.
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
    private double x;
    private double y;
    private double z;

    /** Accepts the move unless its squared length in one tick is over 100 blocks. */
    public void handleMovePlayer(final double toX, final double toY, final double toZ) {
        final double dx = toX - x;
        final double dy = toY - y;
        final double dz = toZ - z;
        if (dx * dx + dy * dy + dz * dz > 100.0) {
            System.err.println("Player moved too quickly! " + dx + "," + dy + "," + dz);
            return;
        }
        x = toX;
        y = toY;
        z = toZ;
    }

    public double getX() {
        return x;
    }
}
