/*
 * Gives an engine callback its registration tag; both engine callbacks return their class name.
 */
package com.vc.jnilib.convention;

public interface IClassRegisterTag {
    String getTag();
}
