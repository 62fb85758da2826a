/* Stand-in for the Azure notifications library's NotificationsHandler (stubs/, see README): receives each push. */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {
    public void onReceive(Context context, Bundle bundle) {
    }
}
