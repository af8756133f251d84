/*
 * Teardown contract with separate hooks for view resources and editor resources.
 */
package com.lenovo.api.stylusdraw.core;

public interface IDoodleConfiguration {
    /**
     * 关闭view时的资源销毁
     */
    void onDestroyView();

    /**
     * 编辑器对应的资源销毁
     */
    void onDestroyEditor();
}
