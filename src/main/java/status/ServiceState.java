/*
 * Lifecycle states of a service: stopped, starting, started and stopping.
 */
package status;

public enum ServiceState {
    Stopped,
    Starting,
    Started,
    Stopping
}
