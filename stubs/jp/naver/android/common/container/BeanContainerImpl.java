// Stand-in for the maker's shared library (not served): the process-wide bean registry.
package jp.naver.android.common.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.naver.android.common.exception.AssertException;

public class BeanContainerImpl implements BeanContainer {
    private static final BeanContainerImpl INSTANCE = new BeanContainerImpl();

    private final Map<String, Object> beans = new ConcurrentHashMap<>();

    public static BeanContainerImpl instance() {
        return INSTANCE;
    }

    /** A later bean under the same name replaces the earlier one. */
    @Override
    public void registerBean(String name, Object bean) {
        AssertException.assertNotNull(name);
        AssertException.assertNotNull(bean);
        beans.put(name, bean);
    }

    /** Registers under the type's name, so a bean registered by type can also be got by that name. */
    @Override
    public <T> void registerBean(Class<T> type, T bean) {
        registerBean(type.getName(), bean);
    }

    @Override
    public <T> T getBean(Class<T> type) {
        return getBean(type.getName(), type);
    }

    @Override
    public <T> T getBean(String name, Class<T> type) {
        Object bean = beans.get(name);
        if (bean == null) {
            throw new AssertException("no bean registered as " + name);
        }
        return type.cast(bean);
    }

    @Override
    public <T> T getNullableBean(Class<T> type) {
        return type.cast(beans.get(type.getName()));
    }
}
