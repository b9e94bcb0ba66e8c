/*
 * Named stages of the program's state, INIT and NORMAL, without numeric codes.
 */
package com.vc.data.enums;

public enum AppState {
    INIT, NORMAL
}
