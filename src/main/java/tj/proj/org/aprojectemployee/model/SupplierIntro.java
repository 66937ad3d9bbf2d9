/*
 * Supplier plus an array of introduction blocks.
 */
package tj.proj.org.aprojectemployee.model;

public class SupplierIntro extends Supplier {
    private IntroductionItem[] Introductions;

    public IntroductionItem[] getIntroductions() {
        return Introductions;
    }
}
