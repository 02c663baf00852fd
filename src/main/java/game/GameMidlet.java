/*
 * Entry point of the MIDP application. startApp builds the canvas once, starts its frame thread
 * and shows it. destroyApp stops that thread and closes the shared network connection. sendSms
 * sends a text over the Wireless Messaging API and reports the outcome through one of two
 * listeners.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import javax.microedition.io.Connector;

import unnamed.GameState;
import unnamed.InputListener;
import unnamed.NetworkManager;

/** The MIDlet: shows the game canvas and runs its frames. */
public class GameMidlet extends MIDlet {

    public static GameMidlet instance;
    public GameState canvas;

    public GameMidlet() {
        // Set in the constructor so code without a MIDlet reference, such as
        // GameState.showMessage, can reach notifyDestroyed.
        instance = this;
    }

    protected void startApp() {
        // startApp runs again when the app resumes after pauseApp, so this check keeps a single
        // canvas and a single frame thread.
        if (canvas == null) {
            canvas = new GameState();
            canvas.start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    /** The game ends: its frames stop and the connection closes. */
    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
        NetworkManager.getInstance().close();
    }

    /** Sends text as an SMS to url on its own thread, then runs onSuccess or onFailure. */
    public static void sendSms(final String text, final String url, final InputListener onSuccess, final InputListener onFailure) {
        // Opening and sending block, so they run off the caller's thread; both listeners therefore
        // run on this thread, not the frame thread.
        new Thread() {
            public void run() {
                MessageConnection connection = null;
                try {
                    connection = (MessageConnection) Connector.open(url);
                    TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    message.setPayloadText(text);
                    connection.send(message);
                    onSuccess.perform();
                } catch (Throwable e) {
                    // A Throwable thrown inside onSuccess also lands here, so onFailure can run
                    // right after onSuccess.
                    onFailure.perform();
                } finally {
                    // Errors on closing are swallowed; connection is still null when
                    // Connector.open failed.
                    try {
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }
}
