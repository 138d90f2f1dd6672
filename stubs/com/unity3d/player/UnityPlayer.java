// Stand-in for the game engine's Java bridge (com.unity3d.player.UnityPlayer), which the game
// ships and this project cannot have. It holds the members the SDKs call: the engine's current
// Activity and UnitySendMessage, which records each message (and prints it) so that an example
// or a test can read what the game would receive.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** One message the game received: GameObject name, method name, payload. */
    public static final class Message {
        public final String object;
        public final String method;
        public final String message;

        Message(String object, String method, String message) {
            this.object = object;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return object + "." + method + "(" + message + ")";
        }
    }

    private static final List<Message> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        Message m = new Message(object, method, message);
        synchronized (MESSAGES) {
            MESSAGES.add(m);
        }
        System.out.println("[game] " + m);
    }

    /** What the game has received so far. */
    public static List<Message> messages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    /** Forgets the received messages. */
    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
