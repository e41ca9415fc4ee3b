/* Host stand-in: a named thread pool of the platform; its tasks run on the stand-in's shared workers. */
package kd.bos.threads;

public class ThreadPool {
    private final String name;

    public ThreadPool(String name) {
        this.name = name;
    }

    public void execute(Runnable task) {
        ThreadPools.run(name, task);
    }
}
