package com.caldazo.avengers.helper;

/**
 * The events the app posts on EventBus; data carries the event's value where it has one.
 */
public class EventBusHelper {
    public enum Type {
        SYNC_ALL, THEME_SWITCH, TEMP_SWITCH, MODE_SWITCH, SAVE_SWITCH, POWER_SETTING_CHANGE,
        PERMISSION_REQUEST, BOOST_COMPLETE, FLOAT_BUTTON_SHOW, FLOAT_BUTTON_HIDE,
        FLOAT_DESKTOP_SWITCH, FLOAT_DESKTOP_STYLE, FLOAT_DESKTOP_TRANS,
        FLOAT_STATUS_SWITCH, FLOAT_STATUS_STYLE, FLOAT_STATUS_TRANS
    }

    public static class Event {
        public Type type;
        public Object data;

        public Event(Type type) {
            this(type, null);
        }

        public Event(Type type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
}
