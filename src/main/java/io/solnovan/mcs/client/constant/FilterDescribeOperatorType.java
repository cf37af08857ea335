/*
 * Filter operators: equality, greater-than, less-than, and the and/or combinators.
 */
package io.solnovan.mcs.client.constant;

public enum FilterDescribeOperatorType {
    Eq,Gt,Lt,And,Or
}
