/*
 * Mutable holder that passes a YESEFT instance, a ResourceBundle and a Configuration between
 * callers through plain getters and setters. Each field is null until its setter runs, and nothing
 * here validates or synchronizes access.
 */
package yes.yeseft.server;

import java.util.ResourceBundle;

import jpos.YESEFT;

import yes.yeseft.server.plugins.objects.Configuration;

public class YeseftContext {
    private YESEFT yeseft = null;
    private ResourceBundle resourceBundle;
    private Configuration config;

    public YESEFT getYeseft() {
        return yeseft;
    }

    public void setYeseft(YESEFT yeseft) {
        this.yeseft = yeseft;
    }

    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    public Configuration getConfig() {
        return config;
    }

    public void setConfig(Configuration config) {
        this.config = config;
    }
}
