/*
 * Orders cache keys: if the parts before the last '&' differ, it compares the parts before the
 * last '_'; otherwise it returns 0.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import java.util.Comparator;

final class FuzzyKeyComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        int aamp = FuzzyMemoryCache.compareBeforeAmpersand(a, b);
        if (aamp != 0) return FuzzyMemoryCache.compareBeforeUnderscore(a, b);
        return aamp;
    }
}
