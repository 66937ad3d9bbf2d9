// Stand-in for JPush's TagAliasCallback (a push service's closed SDK, not used here).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
