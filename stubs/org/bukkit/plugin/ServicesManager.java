// Stand-in for the Bukkit server API, which Maven Central does not serve: only what ItsMyChunk calls.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

// the services that plugins provide each other, such as Vault's permissions
public class ServicesManager {
	private final Map<Class<?>, Object> providers = new HashMap<Class<?>, Object>();

	public <T> void register(Class<T> service, T provider) {
		providers.put(service, provider);
	}

	// null when nothing provides the service
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		if (!providers.containsKey(service)) {
			return null;
		}
		return new RegisteredServiceProvider<T>(service.cast(providers
				.get(service)));
	}
}
