/*
 * URL paired with a flag that says whether opening it needs authority; the URL can be changed
 * later, but the flag is fixed at construction.
 */
package tj.proj.org.aprojectemployee.model;

public class WebLink {
    private String Url;
    private boolean isNeedAuthority;

    public WebLink() {
    }

    public WebLink(String url, boolean isNeedAuthority) {
        Url = url;
        this.isNeedAuthority = isNeedAuthority;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public boolean isNeedAuthority() {
        return isNeedAuthority;
    }
}
