/*
 * Groups several single conditions into one filter description, in a list kept in insertion order
 * that addDescribe appends to and getDescribes returns directly.
 */
package io.solnovan.mcs.client.message.filter;

import java.util.ArrayList;

public class FilterDescribeValues extends FilterDescribe {
    private ArrayList<FilterDescribeValue> describes = new ArrayList<>();

    public ArrayList<FilterDescribeValue> getDescribes() {
        return describes;
    }

    public void setDescribes(ArrayList<FilterDescribeValue> describes) {
        this.describes = describes;
    }

    public void addDescribe(FilterDescribeValue value) {
        this.describes.add(value);
    }

}
