/*
 * Declares an empty class with no state or behavior.
 */
package com.vc.hwlib.display;

public class DisplayStateHelper {
}
