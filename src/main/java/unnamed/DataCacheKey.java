/*
 * Combines a source key and a signature into one cache key; the digest, equality and hash all use
 * both parts, source first.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public final class DataCacheKey implements CacheKey {
    public final CacheKey sourceKey;
    public final CacheKey signature;

    public DataCacheKey(CacheKey sourceKey, CacheKey signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        // The order matters: the source goes in before the signature, so swapping them gives a
        // different digest.
        this.sourceKey.updateDigest(messageDigest);
        this.signature.updateDigest(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataCacheKey)) {
            return false;
        }
        DataCacheKey dataCacheKey = (DataCacheKey) o;
        return this.sourceKey.equals(dataCacheKey.sourceKey) && this.signature.equals(dataCacheKey.signature);
    }

    @Override
    public int hashCode() {
        // For example, a source hash of 2 and a signature hash of 5 give 2*31+5 = 67. This stays
        // consistent with equals, which requires both parts to be equal.
        return (this.sourceKey.hashCode() * 31) + this.signature.hashCode();
    }

    public String toString() {
        return "DataCacheKey{sourceKey=" + this.sourceKey + ", signature=" + this.signature + '}';
    }
}
