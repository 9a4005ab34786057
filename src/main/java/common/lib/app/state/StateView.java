/*
 * Contract for switching a page between loading, empty, error and content displays; showResult
 * takes whether data arrived.
 */
package common.lib.app.state;

/**
 * A view that shows the state of a page's data: loading, empty, error, or the content.
 */
public interface StateView {

    void showResult(boolean hasData);

    void showError();

    void showErrorText();

    void showLoading();

    void showEmpty();

    void showContent();
}
