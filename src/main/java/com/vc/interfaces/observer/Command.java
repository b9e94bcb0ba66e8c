/*
 * A parameterless action with no result, run through execute.
 */
package com.vc.interfaces.observer;

public interface Command {
    void execute();
}
