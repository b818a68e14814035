/*
 * Value class holding four strings, with equals, hashCode and toString that also include a fixed
 * "WebApp" component that is not stored as a field.
 */
package com.tordalio.mobile;

import kotlin.jvm.internal.Intrinsics;

public final class Texts {
    public final String website;
    public final String account;
    public final String loginRequired;
    public final String sessionError;

    public Texts(String website, String account, String loginRequired, String sessionError) {
        this.website = website;
        this.account = account;
        this.loginRequired = loginRequired;
        this.sessionError = sessionError;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Texts)) {
            return false;
        }
        Texts texts = (Texts) obj;
        // The "WebApp" comparison holds for every instance, so equality depends only on the four
        // fields, each compared null-tolerantly.
        if (!Intrinsics.areEqual(this.website, texts.website) || !"WebApp".equals("WebApp") || !Intrinsics.areEqual(this.account, texts.account) || !Intrinsics.areEqual(this.loginRequired, texts.loginRequired) || !Intrinsics.areEqual(this.sessionError, texts.sessionError)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier fold, with a constant in the webApp position; every field
        // must be non-null here, or hashCode throws NullPointerException even though equals
        // accepts nulls.
        return this.sessionError.hashCode() + ((this.loginRequired.hashCode() + ((this.account.hashCode() + ((this.website.hashCode() * 31 - 1707969971) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Renders webApp=WebApp between website and account, matching its place in equals and
        // hashCode.
        StringBuilder sb = new StringBuilder("Texts(website=");
        sb.append(this.website);
        sb.append(", webApp=WebApp, account=");
        sb.append(this.account);
        sb.append(", loginRequired=");
        sb.append(this.loginRequired);
        sb.append(", sessionError=");
        sb.append(this.sessionError);
        sb.append(")");
        return sb.toString();
    }
}
