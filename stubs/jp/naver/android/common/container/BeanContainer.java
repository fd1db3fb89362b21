// Stand-in for the maker's shared library (not served): a registry of shared objects by name or type.
package jp.naver.android.common.container;

public interface BeanContainer {
    void registerBean(String name, Object bean);

    <T> void registerBean(Class<T> type, T bean);

    /** Throws AssertException when no bean is registered for the type. */
    <T> T getBean(Class<T> type);

    /** Throws AssertException when no bean is registered under the name. */
    <T> T getBean(String name, Class<T> type);

    /** Null when no bean is registered for the type. */
    <T> T getNullableBean(Class<T> type);
}
