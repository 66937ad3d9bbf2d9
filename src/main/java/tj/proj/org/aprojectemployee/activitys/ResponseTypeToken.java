/*
 * Subclassing TypeToken fixes the generic argument in the class signature, so a Gson decoder can
 * see the full Response<CountResult> type at runtime instead of an erased Response. It also keeps
 * a MainActivity reference.
 */
package tj.proj.org.aprojectemployee.activitys;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.CountResult;
import tj.proj.org.aprojectemployee.model.Response;

/**
 * Customize Type supports decode Response<CountResult>.
 * 
 */
@SuppressWarnings("serial")
class ResponseTypeToken extends TypeToken<Response<CountResult>> {
	final MainActivity activity;

	ResponseTypeToken(MainActivity activity) {
		this.activity = activity;
	}
}
