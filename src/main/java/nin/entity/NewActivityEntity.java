/*
 * Serializable holder of the parameters for opening a new page: an address, an argument string and
 * a scroll flag, each read and written through plain accessors.
 */
package nin.entity;

import java.io.Serializable;

/**
 * 新开页面(Activity)的参数
 */
public class NewActivityEntity implements Serializable {

    private String url;

    private String arg;

    private boolean scroll;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArg() {
        return arg;
    }

    public void setArg(String arg) {
        this.arg = arg;
    }

    public boolean isScroll() {
        return scroll;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }
}
