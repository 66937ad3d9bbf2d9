/*
 * Passes the Product stored in the tapped order view's tag to ProductAdapter's order listener when
 * one is set.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.view.View;

import tj.proj.org.aprojectemployee.model.Product;

class ProductClickListener implements View.OnClickListener{
    final ProductAdapter adapter;

    ProductClickListener(ProductAdapter productAdapter) {
        adapter = productAdapter;
    }

    @Override
    public void onClick(View v) {
        if(adapter.orderListener != null) {
            adapter.orderListener.onOrderClicked((Product) v.getTag());
        }
    }
}
