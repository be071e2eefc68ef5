package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class SignatureElement extends PageElement {
    private Signee signee;
    /**
     * This is a local signed marker, kept apart from the is_signed property.
     */
    private boolean signedLocal;

    public boolean isSignedLocal() {
        return this.signedLocal;
    }

    public boolean isSigned() {
        return super.getBoolean("is_signed");
    }

    public void setSignedLocal(boolean isSignedLocal) {
        this.signedLocal = isSignedLocal;
    }

    public Signee getSignee() {
        String elemId = super.getString("element_signature_signee");
        // One Signee is kept per signee id, so callers get the same instance until the id changes.
        // In the other branch it becomes null.
        if(!StringUtils.isEmpty(elemId)) {
            if(this.signee == null || !StringUtils.equals(this.signee.getId(), elemId)) {
                this.signee = new Signee();
                this.signee.setId(elemId);
                this.signee.setBinderId(this.binderId);
            }
        } else {
            this.signee = null;
        }

        return this.signee;
    }
}
