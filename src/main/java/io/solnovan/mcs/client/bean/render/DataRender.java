/*
 * Generic reply wrapper that pairs an integer status with a payload of type T. Until they are set,
 * status is 0 and data is null.
 */
package io.solnovan.mcs.client.bean.render;

/**
 * MCS服务的应答
 */
public class DataRender<T> {

    private int status;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
