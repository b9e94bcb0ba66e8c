/*
 * Empty layout-parameter type that declares no fields or methods.
 */
package com.vc.data.gui;

public class GridLayoutParams {
}
