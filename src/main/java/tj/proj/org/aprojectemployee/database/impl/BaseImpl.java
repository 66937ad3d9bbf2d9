package tj.proj.org.aprojectemployee.database.impl;

import android.content.Context;

import tj.proj.org.aprojectemployee.AProjectApplication;

/**
 * userId is read once, at construction. app.getCurrentUser() must not be null at that point.
 */
public class BaseImpl {
    protected Context context;
    protected AProjectApplication app;
    protected String userId;
    protected String tag;
    
    public BaseImpl(Context context){
        this.context = context;
        app = (AProjectApplication)(context.getApplicationContext());
        userId = app.getCurrentUser().getId();
        tag = this.getClass().getSimpleName();
    }
}
