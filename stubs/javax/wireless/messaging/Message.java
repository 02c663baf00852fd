/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type the game calls; no registry serves the
 * API. Under the emulator an sms:// connection does not open, so nothing here ever sends.
 */
package javax.wireless.messaging;

public interface Message {
}
