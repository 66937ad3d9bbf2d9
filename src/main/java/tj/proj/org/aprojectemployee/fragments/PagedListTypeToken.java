/*
 * Gson type token that keeps the generic type ApiResponse<OrderItem> at runtime, so JSON can be
 * parsed into it.
 */
package tj.proj.org.aprojectemployee.fragments;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.OrderItem;

class PagedListTypeToken extends TypeToken<ApiResponse<OrderItem>> {
	final OrderFragment fragment;
	PagedListTypeToken(OrderFragment orderFragment) {
		this.fragment = orderFragment;
	}
}
