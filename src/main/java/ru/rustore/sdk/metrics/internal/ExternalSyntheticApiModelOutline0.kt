package ru.rustore.sdk.metrics.internal

public object ExternalSyntheticApiModelOutline0 {
    // Reads the cached constructor from the coroutines ClassValue-based cache.
    @JvmStatic
    public fun getCachedConstructor(classValueCtorCache: ClassValue<*>, cls: Class<*>): Any? {
        // ClassValue.get computes the value on first use per class, then reuses it.
        return classValueCtorCache.get(cls)
    }
}
