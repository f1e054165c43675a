/*
 * Describes a license by id, a coin amount kept as a string, and a cycle, with value equality,
 * hashing and a readable dump; CoinsBean embeds one and uses these methods for its own equality
 * and hash.
 */
package com.evvarel.photo.repair.mine.model;

import kotlin.jvm.internal.Intrinsics;

public final class LicenseType {

    private final String coins;

    public final String getCoins() {
        return coins;
    }

    private final int cycle;

    private final int id;

    public LicenseType(int id, String coins, int cycle) {
        super();
        this.id = id;
        this.coins = coins;
        this.cycle = cycle;
    }

    /**
     * Equal only when id, coins and cycle all match, with two null coins counting as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LicenseType)) {
            return false;
        } else {
            LicenseType type = (LicenseType)other;
            if (this.id != type.id) {
                return false;
            } else if (!Intrinsics.areEqual(this.coins, type.coins)) {
                return false;
            } else {
                return this.cycle == type.cycle;
            }
        }
    }

    /**
     * Combines id, coins and cycle with multiplier 31; for id 1, coins "5" (hash 53) and cycle 30
     * the result is (1*31+53)*31+30 = 2634.
     */
    @Override
    public int hashCode() {
        int result = this.id;
        String value = (this.coins);
        result = (result * 31 + (value.hashCode())) * 31;
        result += this.cycle;
        return result;
    }

    @Override
    public String toString() {
        int idValue = this.id;
        String coinsValue = this.coins;
        int cycleValue = this.cycle;
        return "LicenseType(id=" + idValue + ", coins=" + coinsValue + ", cycle=" + cycleValue + ")";
    }

}
