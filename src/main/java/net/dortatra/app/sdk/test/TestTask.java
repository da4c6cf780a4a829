package net.dortatra.app.sdk.test;

/**
 * One step of a tester's chain; BaseTester.doNext submits it to an executor, which runs execute().
 */
public abstract class TestTask implements Runnable {

    @Override
    public void run() {
        // Exceptions from execute pass through run to the executor unchanged.
        execute();
    }

    public abstract void execute();
}
