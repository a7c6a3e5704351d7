/* Stand-in for the Bukkit API's BukkitScheduler: runs tasks on the server thread at later ticks
   (20 a second). Tasks may be scheduled from any thread. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    /**
     * A task here offers no way to cancel it or read its id, where Bukkit's BukkitTask has
     * cancel() and getTaskId().
     */
    private final class Task implements BukkitTask {
        final int id;
        final Runnable body;
        final long period;
        long due;

        Task(int id, Runnable body, long due, long period) {
            this.id = id;
            this.body = body;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    /**
     * The plugin argument is ignored in all three scheduling methods, whereas Bukkit refuses to
     * schedule a task for a disabled plug-in.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 1, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, delay, Math.max(1, period)); }

    private synchronized BukkitTask schedule(Runnable body, long delay, long period) {
        Task task = new Task(nextId++, body, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Advances one tick and runs, in order, every task that is due. */
    public void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(task -> task.due <= currentTick).sorted(Comparator.comparingLong((Task task) -> task.due).thenComparingInt(task -> task.id)).toList();
        }
        for (Task task : due) {
            synchronized (this) {
                if (task.period > 0) task.due = currentTick + task.period; else tasks.remove(task);
            }
            try {
                task.body.run();
            } catch (RuntimeException e) {
                Bukkit.getServer().print("[server/ERROR] Task #" + task.id + " generated an exception: " + e);
            }
        }
    }
}
