// Stand-in for the admobadapter library: the layout an app-install ad row is inflated from.
package com.clockbyte.admobadapter;

public class InstallAppAdLayoutContext {
    int adLayoutId;

    public InstallAppAdLayoutContext(int adLayoutId) {
        this.adLayoutId = adLayoutId;
    }

    public int getAdLayoutId() {
        return adLayoutId;
    }
}
