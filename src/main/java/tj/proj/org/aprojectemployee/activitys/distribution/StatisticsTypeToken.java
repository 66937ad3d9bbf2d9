/*
 * Gson type token for parsing a reply into an ArrayResponse of MonthlyVolume items. The subclass
 * keeps the full generic type available at runtime for deserialization.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.MonthlyVolume;

class StatisticsTypeToken extends TypeToken<ArrayResponse<MonthlyVolume>> {
    final DistributionStatisticsActivity activity;

    StatisticsTypeToken(DistributionStatisticsActivity activity) {
        this.activity = activity;
    }
}
