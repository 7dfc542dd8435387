// Stand-in server: the scheduler; sync tasks run on ticks, async tasks on threads of their own.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StubScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    @Override
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task scheduled = new Task(task, currentTick, -1);
        // Starts at once on a new thread, and cancelling the returned task neither stops nor
        // prevents it, unlike Bukkit.
        Thread thread = new Thread(task, "Async task");
        thread.setDaemon(true);
        thread.start();
        return scheduled;
    }

    /** Advances one tick and runs the sync tasks that are due, in the order they were scheduled. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled) {
                    tasks.remove(task);
                } else if (task.nextRun <= currentTick) {
                    due.add(task);
                    if (task.period > 0) {
                        task.nextRun = currentTick + task.period;
                    } else {
                        tasks.remove(task);
                    }
                }
            }
        }
        for (Task task : due) {
            if (!task.cancelled) {
                // A task's exception escapes here and skips the rest of the due tasks, whereas
                // Bukkit logs it and goes on.
                task.runnable.run();
            }
        }
    }

    public synchronized int getPendingCount() {
        tasks.removeIf(task -> task.cancelled);
        return tasks.size();
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        private Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
