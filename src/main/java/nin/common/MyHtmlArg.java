/*
 * Exposes a fixed string to page scripts; getArg returns the constructor's value unchanged.
 */
package nin.common;

/**
 * 页面间传参: 页面通过 myHtmlArg.getArg() 取得url中?后面的部分
 */
public class MyHtmlArg {

    private String arg;

    public MyHtmlArg(String arg) {
        this.arg = arg;
    }

    @android.webkit.JavascriptInterface
    public String getArg() {
        return arg;
    }
}
