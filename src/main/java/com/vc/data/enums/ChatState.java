/*
 * Chat states; IDLE is the only value defined here.
 */
package com.vc.data.enums;

public enum ChatState {
    IDLE
}
