/*
 * Reply envelope with a status code, a message and an array payload of T.
 */
package tj.proj.org.aprojectemployee.model;

public class ArrayResponse<T> {

    private int Stat;
    private String Msg;
    private T[] Data;
    private long Time;
    private int OpCode;

    public int getStat() {
        return Stat;
    }

    public String getMsg() {
        return Msg;
    }

    public T[] getData() {
        return Data;
    }
}
