/*
 * Wraps the engine's conference-creation results with integer codes. getType maps a code back and
 * treats any unknown code, for example 9, as CONFERENCE_CREATE_ERROR, so GuiHelper shows its
 * generic error for it.
 */
package com.vc.data.enums;

public class JniConferenceCreatedResult {

    public enum Values {
        CONFERENCE_CREATED_OK(0), CONFERENCE_TYPE_NOT_ALLOWED(1), CONFERENCE_PEER_LIMIT_EXCEEDED(2),
        CONFERENCE_CREATE_ERROR(3);

        private final int code;

        Values(int code) {
            this.code = code;
        }

        public int toInt() {
            return code;
        }

        public static Values getType(int code) {
            for (Values value : values()) {
                if (value.code == code) return value;
            }
            return CONFERENCE_CREATE_ERROR;
        }
    }
}
