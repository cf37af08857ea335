/*
 * Holds one filter condition as a field name, a value and an operator symbol; the operator enum is
 * turned into its symbol when set, so only that string is stored and returned.
 */
package io.solnovan.mcs.client.message.filter;

import io.solnovan.mcs.client.constant.FilterDescribeOperatorType;

public class FilterDescribeValue extends FilterDescribe {
    /**
     * 字段
     */
    private String field;

    /**
     * 操作符
     */
    private String operator;

    /**
     * 查询值
     */
    private String value;

    public FilterDescribeValue() {

    }
    /**
     * Leaves operator null, since only setOperator assigns it.
     */
    public FilterDescribeValue(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public FilterDescribeValue(String field, String value, FilterDescribeOperatorType operator) {
        this.field = field;
        this.value = value;
        setOperator(operator);
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(FilterDescribeOperatorType operator) {
        // Eq, Gt, Lt, And and Or become "=", ">", "<", "&" and "|"; an unlisted constant keeps the
        // earlier operator, and null throws NullPointerException.
        switch (operator) {
        case Eq:
            this.operator = "=";
            break;
        case Gt:
            this.operator = ">";
            break;
        case Lt:
            this.operator = "<";
            break;
        case And:
            this.operator = "&";
            break;
        case Or:
            this.operator = "|";
            break;
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
