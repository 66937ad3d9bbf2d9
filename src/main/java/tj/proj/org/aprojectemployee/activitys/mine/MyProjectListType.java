/*
 * Gson TypeToken capturing ArrayResponse<ProjectListItem>, so a JSON project list parses with its
 * element type kept.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.ProjectListItem;

class MyProjectListType extends TypeToken<ArrayResponse<ProjectListItem>> {
    final MyProjectActivity activity;

    MyProjectListType(MyProjectActivity activity) {
        this.activity = activity;
    }
}
