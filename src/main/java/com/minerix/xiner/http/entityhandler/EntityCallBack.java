/*
 * Progress callback taking total and current amounts plus an upload flag.
 */
package com.minerix.xiner.http.entityhandler;

public interface EntityCallBack {
     void callBack(long total, long current,
                   boolean isUploading);
}
