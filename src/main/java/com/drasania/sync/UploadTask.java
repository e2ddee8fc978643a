/*
 * Contract for tasks that probe, fetch and re-flag rows by code.
 */
package com.drasania.sync;

import java.util.ArrayList;

public interface UploadTask {

    boolean needUpload(String code);

    ArrayList getUploadBeans(String code);

    void updateBeanStatus(String code, String status);


}
