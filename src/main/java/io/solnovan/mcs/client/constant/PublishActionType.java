/*
 * Constants naming publish action kinds: Item or Channel.
 */
package io.solnovan.mcs.client.constant;

public enum PublishActionType {
    Item,Channel
}
