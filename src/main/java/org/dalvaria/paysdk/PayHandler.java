/*
 * Callback that receives each payment outcome as an Intent with "code" and "error_msg" extras.
 */
package org.dalvaria.paysdk;

import android.content.Intent;

public interface PayHandler {
    void handlePayResult(Intent data);
}
