/*
 * Mutable data for one UPI app row, filled through setters. Every field is null until it is set.
 * DataAdapterUpi displays the name, and app and upiid are read back through their getters.
 */
package com.mobile.androidapprecharge;

public class GridItemUpi {
    private String name, image, id, app, upiid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getUpiid() {
        return upiid;
    }

    public void setUpiid(String upiid) {
        this.upiid = upiid;
    }
}
