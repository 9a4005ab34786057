/*
 * Callback a settings host implements so a caller can change which page is shown.
 */
package app.base.lib.core;

/**
 * 设置页面的宿主：切换到给定页面，0 为设置首页
 */
public interface PageSwitcher {
    void switchPage(int page);
}
