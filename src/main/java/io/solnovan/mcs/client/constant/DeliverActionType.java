/*
 * Constants naming deliver action kinds: Item, Channel and SID.
 */
package io.solnovan.mcs.client.constant;

public enum DeliverActionType {
    Item,Channel,SID
}
