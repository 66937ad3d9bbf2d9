/*
 * Read-only holder pairing an integer group type with a list of advertisement entries.
 */
package tj.proj.org.aprojectemployee.model;

import java.util.List;

public class AdGroup {

    private int GroupType;
    private List<ActionItem> Advertisements;

    public int getGroupType() {
        return GroupType;
    }


    public List<ActionItem> getAdvertisements() {
        return Advertisements;
    }
}
