/*
 * Read-only holder of share content: a title, body text, link, image address and a numeric scene,
 * all set once by the constructor and exposed only through getters.
 */
package nin.entity;

/**
 * 分享的内容
 */
public class ShareEntity {

    private String title;

    private String content;

    private String url;

    private String imgUrl;

    /**
     * The scene code is stored as given; nothing here checks its range.
     */
    private int shareScene;

    public ShareEntity(String title, String content, String url, String imgUrl, int shareScene) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imgUrl = imgUrl;
        this.shareScene = shareScene;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getShareScene() {
        return shareScene;
    }
}
