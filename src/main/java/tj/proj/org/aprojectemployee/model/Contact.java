/*
 * Contact person and phone pair, plus helpers that render one contact or a list of contacts as
 * brace-delimited text.
 */
package tj.proj.org.aprojectemployee.model;

import java.util.List;

public class Contact {

    private String ContactPerson;
    private String ContactTel;

    public Contact() {
    }

    public Contact(String contactPerson, String contactTel) {
        ContactPerson = contactPerson;
        ContactTel = contactTel;
    }

    /**
     * Returns "" for a null or empty list; otherwise it writes "Contacts:[", each contact's toJson
     * joined by commas, and "]". For entries (A,1) and (B,2) this gives
     * Contacts:[{ContactPerson:"A",ContactTel:"1"},{ContactPerson:"B",ContactTel:"2"}].
     */
    public static String formatContacts(List<Contact> contacts) {

        if (contacts == null || contacts.size() == 0)
            return "";

        StringBuffer sb = new StringBuffer();
        sb.append("Contacts:");
        sb.append("[");
        int size = contacts.size();
        // The single-element branch produces the same text the loop would.
        if (size == 1) {
            sb.append(contacts.get(0).toJson());
        } else {
            Contact contact;
            for (int i = 0;i < size;i++) {
                contact = contacts.get(i);
                if (i == size - 1) {
                    sb.append(contact.toJson());
                } else {
                    sb.append(contact.toJson());
                    sb.append(",");
                }
            }
        }
        sb.append("]");

        return sb.toString();
    }

    public String getContactPerson() {
        return ContactPerson;
    }

    public String getContactTel() {
        return ContactTel;
    }

    /**
     * Values go between double quotes without escaping, and a null field prints as "null".
     */
    public String toJson() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("ContactPerson:").append("\""+ContactPerson+"\"").append(",");
        sb.append("ContactTel:").append("\""+ContactTel+"\"");
        sb.append("}");

        return sb.toString();
    }
}
