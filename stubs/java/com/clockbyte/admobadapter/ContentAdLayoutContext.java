// Stand-in for the admobadapter library: the layout a content ad row is inflated from.
package com.clockbyte.admobadapter;

public class ContentAdLayoutContext {
    int adLayoutId;

    public ContentAdLayoutContext(int adLayoutId) {
        this.adLayoutId = adLayoutId;
    }

    public int getAdLayoutId() {
        return adLayoutId;
    }
}
