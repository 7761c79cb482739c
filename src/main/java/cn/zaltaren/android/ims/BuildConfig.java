package cn.zaltaren.android.ims;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
