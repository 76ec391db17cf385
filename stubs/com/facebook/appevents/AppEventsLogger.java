// Stand-in for Facebook's SDK (com.facebook.appevents.AppEventsLogger): app event logging. Each
// logged event is kept in a static list, oldest first, that a test reads with getLoggedEvents.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<LoggedEvent> loggedEvents = new ArrayList<LoggedEvent>();

    /** One logged event: its name and parameters (null when logged without any). */
    public static final class LoggedEvent {
        private final String name;
        private final Bundle parameters;

        LoggedEvent(String name, Bundle parameters) {
            this.name = name;
            this.parameters = parameters;
        }

        public String getName() {
            return name;
        }

        public Bundle getParameters() {
            return parameters;
        }
    }

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        record(new LoggedEvent(eventName, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(new LoggedEvent(eventName, new Bundle(parameters)));
    }

    private static synchronized void record(LoggedEvent event) {
        loggedEvents.add(event);
    }

    /** Test hook: a copy of the events logged so far, oldest first. */
    public static synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<LoggedEvent>(loggedEvents);
    }

    /** Test hook: forgets the events logged so far. */
    public static synchronized void clearLoggedEvents() {
        loggedEvents.clear();
    }
}
