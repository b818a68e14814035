/*
 * Immutable value holding the outcome of a session check: a token and a username, either of which
 * may be null, plus a flag saying the failure came from the network. Equality and hashing use all
 * three fields.
 */
package com.tordalio.mobile;

import kotlin.jvm.internal.Intrinsics;

public final class AuthResult {
    public final boolean networkError;
    public final String token;
    public final String username;

    public AuthResult(String str, String str2, boolean z) {
        this.token = str;
        this.username = str2;
        this.networkError = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuthResult)) {
            return false;
        }
        AuthResult authorizationResult = (AuthResult) obj;
        // Intrinsics.areEqual is null-safe, so two null tokens compare as equal.
        if (!Intrinsics.areEqual(this.token, authorizationResult.token)) {
            return false;
        }
        if (!Intrinsics.areEqual(username, authorizationResult.username)) {
            return false;
        }
        return networkError == authorizationResult.networkError;
    }

    @Override
    public final int hashCode() {
        String str = token;
        // Null strings hash as 0. With both strings null and networkError false, the result is 0 +
        // Boolean.hashCode(false) = 1237.
        int iHashCode = (str == null ? 0 : str.hashCode()) * 31;
        String str2 = username;
        return Boolean.hashCode(networkError) + ((iHashCode + (str2 != null ? str2.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "Result(token=" + token + ", username=" + username + ", networkError=" + networkError + ")";
    }
}
