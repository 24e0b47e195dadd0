package quarivia;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Pairs a component name with a remote service and its binder.
 */
public final class ServiceBinder
{
	
	private ComponentName componentName;
	private RemoteService service;

	IBinder getBinder() {
		// Throws if service is null.
		return service.asBinder();
	}

	ComponentName getComponentName() {
		return this.componentName;
	}
	 
}
