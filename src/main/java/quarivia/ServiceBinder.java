/*
 * Pairs a service's ComponentName with its IInterface, and returns the component or the
 * interface's IBinder on request, unchanged from construction.
 */
package quarivia;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.IInterface;

public final class ServiceBinder
{
	
	private ComponentName componentName;
	private IInterface service;

	ServiceBinder(ComponentName componentName, IInterface service) {
		this.componentName = componentName;
		this.service = service;
	}

	IBinder getBinder() {
		return service.asBinder();
	}

	ComponentName getComponentName() {
		return this.componentName;
	}
	 
}
