/*
 * Callback that receives an async DbTask result posted from the database worker.
 */
package com.dormetia.odm.kissfit.db;

public interface ResultListener {
    void onResult(Object result);
}
