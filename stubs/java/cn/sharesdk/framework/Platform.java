/** Stand-in for ShareSDK's Platform (not served here): the platform a share went to. */
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_SHARE = 9;
    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
