/*
 * Binds by explicit component to a fixed device-id service and reads one string id from it over
 * the binder. The base class receives the package name from the constructor, the binder adapter
 * from createBinderAdapter and the bind intent from buildIntent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public final class SamsungIdConnection extends ServiceConnectionBase<IDeviceIdService> {

    public SamsungIdConnection() {
        super("com.samsung.android.deviceidservice");
    }

    @Override
    public BinderHelper.Converter<IDeviceIdService, String> createBinderAdapter() {
        return new BinderHelper.Converter<IDeviceIdService, String>() {
            @Override
            public IDeviceIdService toInterface(IBinder iBinder) {
                return IDeviceIdService.Stub.asInterface(iBinder);
            }

            @Override
            public String call(IDeviceIdService iInterface) throws RemoteException {
                // Casts to the generated Proxy before calling getId, so this relies on asInterface
                // returning a proxy for the bound binder.
                return ((IDeviceIdService.Stub.Proxy) iInterface).getId();
            }
        };
    }

    @Override
    public Intent buildIntent(Context context) {
        // The intent names both package and class, so it targets that one service; the context
        // argument is not used.
        Intent i = new Intent();
        i.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        return i;
    }
}
