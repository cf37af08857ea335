package io.solnovan.mcs.client.message.filter;

/**
 * 消息过滤描述
 */
public abstract class FilterDescribe {
}
