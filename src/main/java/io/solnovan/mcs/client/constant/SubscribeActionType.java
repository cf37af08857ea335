/*
 * Constants naming subscription change kinds: add, delete or update.
 */
package io.solnovan.mcs.client.constant;

public enum SubscribeActionType {
    ADD,DELETE,UPDATE
}
