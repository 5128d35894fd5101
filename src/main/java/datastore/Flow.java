/*
 * Pairs an upstream block with its collector so both travel as one argument, as LogMonitor passes
 * them to SuspendHelpers.runSuspend.
 */
package datastore;

import app.coroutine.SuspendBlock;
import app.coroutine.SuspendCollector;

/** A flow with the collector that it is collected into, as the catch operator takes them. */
public final class Flow {
    public final SuspendBlock upstream;
    public final SuspendCollector collector;

    public Flow(SuspendBlock upstream, SuspendCollector collector) {
        this.upstream = upstream;
        this.collector = collector;
    }
}
