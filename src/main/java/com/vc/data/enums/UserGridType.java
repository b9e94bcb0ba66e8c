/*
 * User grid layouts; NONE is the only value defined here.
 */
package com.vc.data.enums;

public enum UserGridType {
    NONE
}
