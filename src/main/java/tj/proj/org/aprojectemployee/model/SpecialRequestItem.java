/*
 * Holds an id, a code, a name and a MutexId, with no accessors.
 */
package tj.proj.org.aprojectemployee.model;

public class SpecialRequestItem {
    private String Id;
    private String Code;
    private String Name;
    private String MutexId;
}
