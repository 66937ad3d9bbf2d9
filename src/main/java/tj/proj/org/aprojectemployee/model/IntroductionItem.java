/*
 * One block of a supplier introduction: text content, a display type string and two image slots
 * with captions. Id, Description and Sort have no getters.
 */
package tj.proj.org.aprojectemployee.model;

public class IntroductionItem {
    private int Id ;
    private String Description ;
    private String FirstImgUrl ;
    private String FirstImgDesc ;
    private String Content ;
    private String SecImgUrl ;
    private String SecImgDesc ;
    private String DisplayType ;
    private int Sort ;

    public String getDisplayType() {
        return DisplayType;
    }

    public String getContent() {
        return Content;
    }

    public String getFirstImgUrl() {
        return FirstImgUrl;
    }

    public String getSecImgUrl() {
        return SecImgUrl;
    }

    public String getFirstImgDesc() {
        return FirstImgDesc;
    }

    public String getSecImgDesc() {
        return SecImgDesc;
    }
}
