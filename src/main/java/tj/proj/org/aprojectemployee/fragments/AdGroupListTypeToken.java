/*
 * Gson type token that keeps the generic type Response<List<AdGroup>> at runtime, so IndexFragment
 * can parse its ad group JSON through JSONUtil.fromJson.
 */
package tj.proj.org.aprojectemployee.fragments;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tj.proj.org.aprojectemployee.model.AdGroup;
import tj.proj.org.aprojectemployee.model.Response;

class AdGroupListTypeToken extends TypeToken<Response<List<AdGroup>>> {
	final IndexFragment fragment;
	AdGroupListTypeToken(IndexFragment indexFragment) {
		this.fragment = indexFragment;
	}
}
