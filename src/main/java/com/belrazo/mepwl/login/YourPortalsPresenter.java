/*
 * Turns a list of portal domain strings into OrgEntity objects, keeping only those whose domain
 * ends with the configured suffix. attachView and detachView do nothing. cleanup empties the list,
 * and getPortals returns it.
 */
package com.belrazo.mepwl.login;

import android.text.TextUtils;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class YourPortalsPresenter implements Presenter<PortalClickListener, List<String>> {

    private List<OrgEntity> portals;

    public YourPortalsPresenter() {
        this.portals = new ArrayList<>();
    }

    public void attachView(PortalClickListener view) {
    }

    /**
     * Appends, so calling it twice duplicates entries, and null data changes nothing. An empty
     * suffix keeps every portal. With suffix ".example.com", "a.example.com" is kept and
     * "a.other.com" is logged and dropped.
     */
    public void initialize(List<String> data) {
        Log.d("YourPortalsContract$Presenter", "initialize: data={}", data);
        List<String> portals = data;
        if (portals != null) {
            String suffix = AppContext.getString(R.string.moxo_domain_suffix);
            for (String portal : portals) {
                OrgEntity org = new OrgEntity(SdkFactory.getClient(), portal);
                if (TextUtils.isEmpty(suffix) || org.getOrgDomain().endsWith(suffix)) {
                    this.portals.add(org);
                } else {
                    Log.w("YourPortalsContract$Presenter", "Domain {}'s suffix is not {}", org.getOrgDomain(), suffix);
                }
            }
        }
    }

    @Override
    public void cleanup() {
        this.portals.clear();
    }

    @Override
    public void detachView() {
    }

    public List<OrgEntity> getPortals() {
        // Returns the presenter's own list rather than a copy, so callers see later changes.
        return this.portals == null ? new ArrayList<>() : this.portals;
    }
}
