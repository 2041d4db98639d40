package com.talravo.kestrel.models;

/**
 * The keystroke and mouse-click counts of the current tracking period; a restart by the user
 * resets both.
 */
public class Event {

    private static Event instance;
    private int mouseClicks;
    private int keyStrokes;

    private Event() {
    }

    public static synchronized Event getInstance() {
        if (instance == null) {
            instance = new Event();
        }
        return instance;
    }

    public void setMouseClicks(int mouseClicks) {
        this.mouseClicks = mouseClicks;
    }

    public void setKeyStrokes(int keyStrokes) {
        this.keyStrokes = keyStrokes;
    }
}
