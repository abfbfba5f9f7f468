package cn.solrelin.entertainment.towerchickslite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
