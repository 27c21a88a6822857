// Paper API stand-in: runs after a delay, then every period ticks if that is above 0.
package org.bukkit.scheduler;

public class BukkitTask {

    private Runnable job;
    private long period;
    private long wait;

    public BukkitTask(Runnable job, long delay, long period) {
        this.job = job;
        wait = delay;
        this.period = period;
    }

    public void cancel() { wait = -1; }

    public boolean tick() {
        if (wait >= 0 && --wait <= 0) {
            wait = period > 0 ? period : -1;
            job.run();
        }
        return wait >= 0;
    }
}
