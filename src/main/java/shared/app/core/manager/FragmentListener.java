package shared.app.core.manager;

/**
 * 承载碎片的页面
 */
public interface FragmentListener {
}
