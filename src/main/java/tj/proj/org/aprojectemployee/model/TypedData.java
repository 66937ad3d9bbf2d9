/*
 * Payload of T tagged with a type string.
 */
package tj.proj.org.aprojectemployee.model;

public class TypedData<T> {

    private String type;
    private T data;

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
