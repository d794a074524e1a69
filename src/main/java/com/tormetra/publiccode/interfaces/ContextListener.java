package com.tormetra.publiccode.interfaces;

import android.content.Context;

/**
 * This will provide a context to the class
 */

public interface ContextListener {

    /**
     * On context action.
     *
     * @param context the context
     */
    void onContextAction(Context context);

}
