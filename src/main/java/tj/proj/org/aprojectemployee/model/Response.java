/*
 * Reply envelope with status, message, operation code and a single payload of T; unlike
 * ArrayResponse, it exposes the operation code.
 */
package tj.proj.org.aprojectemployee.model;

public class Response<T> {

    private int Stat;
    private String Msg;
    private int OpCode;
    private T Data;
    private long Time;

    public int getStat() {
        return Stat;
    }

    public String getMsg() {
        return Msg;
    }

    public T getData() {
        return Data;
    }

    public int getOpCode() {
        return OpCode;
    }
}
