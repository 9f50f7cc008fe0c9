/*
 * Runs one log collection pass on the thread that executes it, and sends any exception to
 * CrashReporter.log instead of letting it escape.
 */
package app.log;

public class LogCollectTask implements Runnable {
    public final LogCollector collector;

    public LogCollectTask(LogCollector logCollector) {
        this.collector = logCollector;
    }

    @Override
    public void run() {
        try {
            LogCollector.flush(this.collector);
        } catch (Exception e) {
            CrashReporter.log(e);
        }
    }
}
