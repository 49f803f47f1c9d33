/*
 * Has one no-argument callback, so the broadcast's contents are not passed on.
 */
package pozheltela;

/**
 * Told when News.ActionReceiver gets its broadcast.
 */
public interface ReceiverCallback {
    void onReceived();
}
