/*
 * Gson type token that keeps the generic type Response<String> at runtime so JSON can be parsed
 * into it.
 */
package tj.proj.org.aprojectemployee.fragments;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class StringResponseTypeToken extends TypeToken<Response<String>> {
	final OrderFragment fragment;
	StringResponseTypeToken(OrderFragment orderFragment) {
		this.fragment = orderFragment;
	}
}
