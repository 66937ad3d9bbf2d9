/*
 * Item with a type code, a leading letter and content text, set only through the constructors.
 */
package tj.proj.org.aprojectemployee.model;

public class AlphaItem {

    private int type;
    private String firstAlpha;
    private String content;

    public AlphaItem() {
    }

    /**
     * Delegates to the full constructor with an empty first letter, so getFirstAlpha returns ""
     * rather than null.
     */
    public AlphaItem(int type, String content) {
        this(type, "", content);
    }

    public AlphaItem(int type, String firstAlpha, String content) {
        this.type = type;
        this.firstAlpha = firstAlpha;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getFirstAlpha() {
        return firstAlpha;
    }

    public String getContent() {
        return content;
    }
}
