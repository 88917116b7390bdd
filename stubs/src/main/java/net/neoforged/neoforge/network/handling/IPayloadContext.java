// Stand-in for the loader's payload context: the receiving side's work queue.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadContext {
    /** Runs the task on the receiving side's main thread. */
    void enqueueWork(Runnable task);
}
