/*
 * Article record with title, content and timestamps; the timestamps stay as strings, and the type,
 * record count and state fields have no getters.
 */
package tj.proj.org.aprojectemployee.model;

public class Article {

    private int Id;
    private String Content;
    private String Title;
    private String CreationTime;
    private int RaiderType;
    private String ModifyTime;
    private int Record;
    private int State;

    public String getTitle() {
        return Title;
    }

    public String getContent() {
        return Content;
    }

    public String getCreationTime() {
        return CreationTime;
    }

    public String getModifyTime() {
        return ModifyTime;
    }

    public int getId() {
        return Id;
    }
}
