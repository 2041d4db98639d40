package com.talravo.kestrel;

import javafx.application.Application;

/**
 * Starts the tool. It does not extend Application, so JavaFX can run from the class path. The
 * first argument, the employee's e-mail, stands in for the Microsoft sign-in.
 */
public class App {

    static String signInEmail;
    private static String errorBeforeLaunchingTool;

    public static void main(String[] args) {
        signInEmail = args.length > 0 ? args[0] : null;
        Application.launch(Kestrel.class, args);
    }

    public static String getErrorBeforeLaunchingTool() {
        return errorBeforeLaunchingTool;
    }

    public static void setErrorBeforeLaunchingTool(String error) {
        errorBeforeLaunchingTool = error;
    }
}
