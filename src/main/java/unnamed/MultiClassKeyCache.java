/*
 * Maps a triple of classes to a stored list of classes and reuses one spare yy key for lookups
 * instead of allocating a key on every call.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MultiClassKeyCache {
	public final AtomicReference<yy> cachedKey = new AtomicReference<>();
	public final ArrayMap<yy, List<Class<?>>> cache = new ArrayMap<>();

	@Nullable
	public List<Class<?>> get(
			@NonNull Class<?> dataClass,
			@NonNull Class<?> resourceClass,
			@NonNull Class<?> transcodeClass) {
		// getAndSet(null) hands the spare to one caller only; a concurrent caller sees null and
		// builds its own key, so two threads never refill the same object.
		yy key = cachedKey.getAndSet(null);
		if (key == null) {
			key = new yy(dataClass, resourceClass, transcodeClass);
		} else {
			key.a(dataClass, resourceClass, transcodeClass);
		}
		final List<Class<?>> result;
		synchronized (cache) {
			result = cache.get(key);
		}
		// Returns the key to the slot for the next lookup; the map never holds this object.
		cachedKey.set(key);
		return result;
	}

	public void put(
			@NonNull Class<?> dataClass,
			@NonNull Class<?> resourceClass,
			@NonNull Class<?> transcodeClass,
			@NonNull List<Class<?>> transcodeClasses) {
		synchronized (cache) {
			// A fresh key is stored because the spare is refilled on every get and would change a
			// key held inside the map.
			cache.put(new yy(dataClass, resourceClass, transcodeClass), transcodeClasses);
		}
	}
}
