package com.fenvoza.framework.extend;

/**
 * Stands in for the host's extension service: its items are those the descriptors register
 * under the service's class name.
 */
public abstract class AbstractExtendService<T> {
	protected static <S extends AbstractExtendService<?>> S findInstance(Class<S> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public T get(String id) {
		return (T) ExtendManager.getInstance().getItems(getClass().getName()).get(id);
	}
}
