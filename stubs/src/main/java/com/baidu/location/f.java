// Stand-in for the Baidu location SDK's background service, which the app's files name by its
// shrunk class name com.baidu.location.f (BaiduLocationHelper uses the Baidu path only when the
// manifest declares this service). The stand-in LocationClient works through Android's
// LocationManager, so nothing binds to this service.
package com.baidu.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class f extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Null, whereas Baidu's service returns its client's binder.
        return null;
    }
}
